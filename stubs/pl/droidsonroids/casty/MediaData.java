// Stand-in for Casty's MediaData (pl.droidsonroids.casty.MediaData) and its Builder.
package pl.droidsonroids.casty;

import java.util.ArrayList;
import java.util.List;

public class MediaData {
    public final String url;
    public final int streamType;
    public final String contentType;
    public final int mediaType;
    public final String subtitleUrl;
    public final long position;
    public final String title;
    public final String subtitle;
    public final List<String> photoUrls;

    private MediaData(Builder builder) {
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

    public static class Builder {
        private final String url;
        private int streamType;
        private String contentType;
        private int mediaType;
        private String subtitleUrl;
        private long position;
        private String title;
        private String subtitle;
        private final List<String> photoUrls = new ArrayList<>();

        public Builder(String url) {
            this.url = url;
        }

        /** Photo (thumbnail) url. */
        public Builder addPhotoUrl(String photoUrl) {
            photoUrls.add(photoUrl);
            return this;
        }

        /** Builds the media data. */
        public MediaData build() {
            return new MediaData(this);
        }

        /** Content (MIME) type. */
        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        /** Media type (1 = movie). */
        public Builder setMediaType(int mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        /** Start position in ms. */
        public Builder setPosition(long position) {
            this.position = position;
            return this;
        }

        /** Stream type (1 = buffered). */
        public Builder setStreamType(int streamType) {
            this.streamType = streamType;
            return this;
        }

        /** Subtitle line of the metadata. */
        public Builder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        /** Url of the subtitle (text track) file. */
        public Builder setSubtitleUrl(String subtitleUrl) {
            this.subtitleUrl = subtitleUrl;
            return this;
        }

        /** Title. */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
    }
}
