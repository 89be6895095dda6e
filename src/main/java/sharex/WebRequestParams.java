package sharex;

/**
 * What a Weibo web page is opened with: its URL.
 */
public class WebRequestParams {
    public final String url;

    public WebRequestParams(String url) {
        this.url = url;
    }
}
