/*
 * Holds a promo code, link, quote, hashtag, status and point count, each with a plain getter and
 * setter and no validation.
 */
package app.fennetia.sdk.result;

public class InvitesGetPromoLinkResult {

    /**
     * The strings are given no defaults, so they stay null until their setters run.
     */
    private String code;
    private String link;
    private String quote;
    private String hashtag;
    private String status;
    /**
     * This is a primitive int, so it reads 0 rather than null when never set.
     */
    private int point;

    public String getCode() {
        return code;
    }

    public String getLink() {
        return link;
    }

    public String getQuote() {
        return quote;
    }

    public String getHashtag() {
        return hashtag;
    }

    public String getStatus() {
        return status;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public void setHashtag(String hashtag) {
        this.hashtag = hashtag;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
