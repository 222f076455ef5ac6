// Stand-in for Casty's MediaData (pl.droidsonroids.casty.MediaData) and its Builder (f_2.b_2),
// under the shortened names PlayerActivity calls.
package pl.droidsonroids.casty;

import java.util.ArrayList;
import java.util.List;

public class f_2 {
    public final String url;
    public final int streamType;
    public final String contentType;
    public final int mediaType;
    public final String subtitleUrl;
    public final long position;
    public final String title;
    public final String subtitle;
    public final List<String> photoUrls;

    private f_2(b_2 builder) {
        url = builder.url;
        streamType = builder.streamType;
        contentType = builder.contentType;
        mediaType = builder.mediaType;
        subtitleUrl = builder.subtitleUrl;
        position = builder.position;
        title = builder.title;
        subtitle = builder.subtitle;
        photoUrls = builder.photoUrls;
    }

    public static class b_2 {
        private final String url;
        private int streamType;
        private String contentType;
        private int mediaType;
        private String subtitleUrl;
        private long position;
        private String title;
        private String subtitle;
        private final List<String> photoUrls = new ArrayList<>();

        public b_2(String url) {
            this.url = url;
        }

        /** Photo (thumbnail) url. */
        public b_2 a(String photoUrl) {
            photoUrls.add(photoUrl);
            return this;
        }

        /** Builds the media data. */
        public f_2 b() {
            return new f_2(this);
        }

        /** Content (MIME) type. */
        public b_2 d(String contentType) {
            this.contentType = contentType;
            return this;
        }

        /** Media type (1 = movie). */
        public b_2 e(int mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        /** Start position in ms. */
        public b_2 f(long position) {
            this.position = position;
            return this;
        }

        /** Stream type (1 = buffered). */
        public b_2 h(int streamType) {
            this.streamType = streamType;
            return this;
        }

        /** Subtitle line of the metadata. */
        public b_2 i(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        /** Url of the subtitle (text track) file. */
        public b_2 j(String subtitleUrl) {
            this.subtitleUrl = subtitleUrl;
            return this;
        }

        /** Title. */
        public b_2 k(String title) {
            this.title = title;
            return this;
        }
    }
}
