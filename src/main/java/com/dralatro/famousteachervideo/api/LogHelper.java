/*
 * Logging entry points whose bodies are all empty, so every call is discarded.
 */
package com.dralatro.famousteachervideo.api;

public class LogHelper {

    public static void LOGD(String TAG, String log){
    }

    public static void LOGE(String TAG, String log){
    }

    public static void LOGW(String TAG, String log){
    }

    public static void LOGI(String TAG, String info){
    }

}
