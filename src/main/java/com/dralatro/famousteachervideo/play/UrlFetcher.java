/*
 * Resolves a video file name to a playable http(s) address in two asynchronous requests. First a
 * time string is fetched from /time. That string is passed to Encryption.desEncryption to encrypt
 * a payload carrying the file name, which is sent, Base64 URL-safe encoded, to /url/{key}/{time}.
 * The answer is Base64-decoded, passed to Encryption.desDecrypt with the same time, and parsed as
 * JSON into a VideoBean whose errorCode picks the outcome. The only shared state is mListener: it
 * must be set before getUrl, every callback checks it, and cancel clears it so late answers are
 * dropped. Each outcome reaches the listener once, with false and null on any failure, and
 * failures also show a toast.
 */
package com.dralatro.famousteachervideo.play;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dralatro.common.Encryption;
import com.dralatro.lee.AppUpdate.Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Random;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.mime.TypedInput;

public class UrlFetcher {

    public static final boolean isLogOn = false;
    public static final String TAG = "NetWorkPlay";
    /**
     * The field is mutable, but it is read only in the constructor, so a change affects only
     * fetchers created afterwards.
     */
    public static String BASE_URL = "http://video-service.example/msvideos";

    private OnUrlGotListener mListener;

    private VideoClient mVideoClient;
    private Context mContext;

    public UrlFetcher(Context context, final String from) {
        mContext = context;
        RestAdapter.Builder builder = new RestAdapter.Builder();

        builder.setEndpoint(BASE_URL);
        // Every request from this adapter gets the pkg, mc (device brand) and v query parameters.
        // The from parameter is added only when Utils.isNullValue(from) is false.
        builder.setRequestInterceptor(new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade requestFacade) {
                requestFacade.addQueryParam("pkg", "com.dralatro.videolist");
                requestFacade.addQueryParam("mc", Build.BRAND);
                requestFacade.addQueryParam("v", String.valueOf(243));
                if(!Utils.isNullValue(from)){
                    requestFacade.addQueryParam("from", from);
                }
            }
        });

        // Retrofit builds a VideoClient whose void methods with a Callback run asynchronously.
        mVideoClient = builder.build().create(VideoClient.class);
    }

    public void getUrl(final String filename) {
        Callback<TimeBean> callback = new Callback<TimeBean>() {
            @Override
            public void success(final TimeBean timeCodeBean, Response response) {
                // If the listener was cleared before the time arrived, the second request is never
                // sent.
                if (mListener != null) {
                    final String time = timeCodeBean.getTime();
                    Callback<Response> callback = new Callback<Response>() {
                        @Override
                        public void success(Response response, Response response2) {
                            if (mListener != null) {
                                InputStreamReader in;
                                TypedInput result_input = response.getBody();
                                // An empty body, or a length the body does not report, skips
                                // decoding and ends in the "address fetch failed" toast at the
                                // else branch.
                                long length = result_input.length();
                                //byte 字节长度
                                if (length > 0) {
                                    int result_len;
                                    byte[] b_src = new byte[(int) length];
                                    byte[] encryption_information;
                                    byte[] dest_information;
                                    try {
                                        // A single read may return fewer bytes than requested, so
                                        // decoding uses only result_len bytes.
                                        result_len = result_input.in().read(b_src);
                                        encryption_information = Base64.decode(b_src, 0, result_len, Base64.URL_SAFE);
                                        // The output buffer is sized to the decoded input and
                                        // handed to desDecrypt together with the time string from
                                        // the first request.
                                        dest_information = new byte[encryption_information.length];
                                        Encryption.desDecrypt(dest_information, encryption_information, time);
                                        in = new InputStreamReader(new ByteArrayInputStream(dest_information), "utf-8");
                                        Gson gson = new Gson();
                                        VideoBean video = gson.fromJson(in, VideoBean.class);

                                        // an empty answer gives no bean and counts as an unknown error
                                        switch (video == null ? -1 : video.errorCode) {
                                            case 0:
                                                if (video.videoUrl == null || !(video.videoUrl.startsWith("http://") || video.videoUrl.startsWith("https://"))) {
                                                    //TODO url not valid
                                                    showToast("视频地址不合法");
                                                    mListener.onUrlGot(false, null);
                                                    break;
                                                }
                                                mListener.onUrlGot(true, video.videoUrl);
                                                break;
                                            // Codes 1 to 4 each show their own toast and report
                                            // false. Any other code, including a missing bean,
                                            // also logs the HTTP reason.
                                            case 1:
                                                //TODO time error
                                                showToast("时间戳超时");
                                                mListener.onUrlGot(false, null);
                                                break;
                                            case 2:
                                                //TODO file no exist
                                                showToast("文件不存在");
                                                mListener.onUrlGot(false, null);
                                                break;
                                            case 3:
                                                //TODO no exist apk info
                                                showToast("没有 APK 信息");
                                                mListener.onUrlGot(false, null);
                                                break;
                                            case 4:
                                                //TODO decode error
                                                showToast("解密失败");
                                                mListener.onUrlGot(false, null);
                                                break;
                                            default:
                                                //TODO unknown proble
                                                showToast("未知网络错误");
                                                Log.e("NetWorkPlay", "unknown " + response.getReason());
                                                mListener.onUrlGot(false, null);
                                                break;
                                        }
                                    } catch (IOException | JsonParseException e) {
                                        e.printStackTrace();
                                        showToast("视频地址解析失败");
                                        mListener.onUrlGot(false, null);
                                    }
                                } else {
                                    showToast("视频地址获取失败");
                                    mListener.onUrlGot(false, null);
                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // A transport or HTTP error on the second request is reported like the
                            // other failures.
                            if (mListener != null) {
                                Log.e("NetWorkPlay", "request url error:" + error.getUrl());
                                showToast("视频地址获取失败");
                                mListener.onUrlGot(false, null);
                            }
                        }
                    };
                    // The payload has the form <int>*****<filename>*****<int>.
                    String rawData = new Random(10000).nextInt() + "*****" + filename + "*****" + new Random(10000).nextInt();
                    // getBytes uses the platform charset, which is UTF-8 on Android, so a
                    // non-ASCII file name is sent as UTF-8.
                    byte[] information = rawData.getBytes();
                    // The output buffer is sized to the plaintext before desEncryption fills it.
                    byte[] encryption_information = new byte[information.length];
                    Encryption.desEncryption(encryption_information, information, time);
                    // URL_SAFE uses '-' and '_' instead of '+' and '/', which lets the value stand
                    // in a path segment.
                    String base64_info = new String(Base64.encode(encryption_information, Base64.URL_SAFE));

                    // The time string sent here is the same one later used to decrypt the answer.
                    mVideoClient.getVideoPath(base64_info, time, callback);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (mListener != null) {
                    Log.e("NetWorkPlay", "get time error " + "url: " + error.getUrl());
                    showToast("视频地址获取失败");
                    mListener.onUrlGot(false, null);
                }
            }
        };
        // Starts the chain. Nothing is returned, and results arrive only through the listener.
        mVideoClient.getTimeStamp(callback);
    }

    public void cancel(){
        // Requests already in flight still complete, but their callbacks see a null listener and
        // stay silent, with no toast.
        mListener = null;
    }

    private void showToast(String text){
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * set listener for output the url
     * @param listener
     */
    public void setOnUrlGotListener(OnUrlGotListener listener){
        // With no listener set, getUrl only fetches the time and then stops.
        mListener = listener;
    }


    /**
     * 用retrofit 来发送http请求
     */

    public interface VideoClient {
        /**
         * The time response is converted into a TimeBean by Retrofit's converter.
         */
        @GET("/time")
        void getTimeStamp(Callback<TimeBean> timeStampCallback);

        /**
         * The raw Response is taken because the body is encrypted and must be decoded before any
         * JSON parsing.
         */
        @GET("/url/{key}/{time}")
        void getVideoPath(@Path("key") String key, @Path("time") String time, Callback<Response> videoPathCallback);
    }
}
