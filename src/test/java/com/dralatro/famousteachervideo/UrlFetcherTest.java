package com.dralatro.famousteachervideo;

import com.dralatro.famousteachervideo.play.OnUrlGotListener;
import com.dralatro.famousteachervideo.play.UrlFetcher;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class UrlFetcherTest extends AppTestCase {
    private Boolean result;
    private String url;

    /** Each error code of the video service gives its toast and no url; code 0 needs an http(s) url. */
    @Test
    public void serviceAnswersGiveTheUrlOrTheirToast() throws Exception {
        FakeVideoService service = new FakeVideoService();
        try {
            // Code 0 with an https url is the only answer that yields a url.
            service.answer(0, "https://cdn/v.m3u8");
            assertEquals("https://cdn/v.m3u8", fetch());
            assertNull(ShadowToast.getTextOfLatestToast());
            // Code 0 is refused when its url is null or not http(s).
            Object[][] failures = {
                    {0, "ftp://cdn/v.m3u8", "视频地址不合法"}, {0, null, "视频地址不合法"}, {1, null, "时间戳超时"},
                    {2, null, "文件不存在"}, {3, null, "没有 APK 信息"}, {4, null, "解密失败"}, {7, null, "未知网络错误"}};
            for (Object[] f : failures) {
                ShadowToast.reset();
                service.answer((Integer) f[0], (String) f[1]);
                assertNull(fetch());
                assertEquals(f[2], ShadowToast.getTextOfLatestToast());
            }
        } finally {
            service.stop();
        }
        // With the service stopped, a fetch fails with its own toast, not a service code.
        ShadowToast.reset(); // the service is gone now
        assertNull(fetch());
        assertEquals("视频地址获取失败", ShadowToast.getTextOfLatestToast());
    }

    /** An answer that decrypts to no JSON, or to nothing, fails with a toast instead of a crash. */
    @Test
    public void answerWithoutJsonFails() throws Exception {
        FakeVideoService service = new FakeVideoService();
        try {
            // Blank text fails as 未知网络错误, unlike text that is only not JSON.
            String[][] cases = {{"not json", "视频地址解析失败"}, {" ", "未知网络错误"}};
            for (String[] c : cases) {
                ShadowToast.reset();
                service.text = c[0];
                assertNull(fetch());
                assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            }
        } finally {
            service.stop();
        }
    }

    /** Asks the service for a url; null when the listener heard a failure. */
    private String fetch() {
        // Reset so the wait below only ends on this call's answer.
        result = null;
        UrlFetcher fetcher = new UrlFetcher(app, null);
        fetcher.setOnUrlGotListener(new OnUrlGotListener() {
            @Override
            public void onUrlGot(boolean ok, String got) {
                result = ok;
                url = got;
            }
        });
        fetcher.getUrl("hg_001.mp4");
        device.waitFor("url answer", 15000, () -> result != null);
        // The listener's ok flag must agree with whether a url came.
        assertEquals(result, url != null);
        return url;
    }
}
