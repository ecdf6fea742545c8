package com.torlabex.download.engine.parse.ins.model;

import com.torlabex.download.engine.model.MediaFormat;
import com.torlabex.download.engine.model.Resolution;
import com.torlabex.download.engine.model.SourceInfo;

import config.InstagramUrlConfig;

import java.util.List;

/** The embed page's gql_data: one post under shortcode_media, in the site's GraphQL names. */
public class Graphql {
    public Node shortcode_media;

    public static class Node {
        public String shortcode;
        public boolean is_video;
        public String display_url;
        public String video_url;
        public String text;
        public long taken_at_timestamp;
        public long video_view_count;
        public Dimensions dimensions;
        public Owner owner;
        public Count edge_media_preview_like;
        public Count edge_media_to_comment;
        public Edges edge_media_to_caption;
        public Edges edge_sidecar_to_children;

        SourceInfo.MediaItem toMediaItem() {
            SourceInfo.MediaItem mediaItem = new SourceInfo.MediaItem();
            mediaItem.posterUrl = display_url;
            mediaItem.smallPosterUrl = display_url;
            MediaFormat format = new MediaFormat(is_video ? 0 : 1, is_video ? video_url : display_url);
            format.ext = is_video ? "mp4" : "jpg";
            if (dimensions != null) {
                format.resolution = Resolution.parseResolution(dimensions.height);
                if (dimensions.width > 0 && dimensions.height > 0) {
                    mediaItem.radio = dimensions.width / (float) dimensions.height;
                }
            }
            mediaItem.addMediaFormat(format);
            return mediaItem;
        }
    }

    public static class Dimensions {
        public int width;
        public int height;
    }

    public static class Owner {
        public String id;
        public String username;
        public String profile_pic_url;
    }

    public static class Count {
        public long count;
    }

    public static class Edges {
        public List<Edge> edges;
    }

    public static class Edge {
        public Node node;
    }

    public InsItemWrapper wrapper() {
        InsItemWrapper wrapper = new InsItemWrapper();
        Node media = shortcode_media;
        if (media == null) {
            return wrapper;
        }
        wrapper.sourceWebsiteUrl = InstagramUrlConfig.getSourceUrl() + "p/" + media.shortcode + "/";
        wrapper.publishTime = media.taken_at_timestamp;
        wrapper.viewerCount = media.video_view_count;
        wrapper.likeCount = media.edge_media_preview_like == null ? 0 : media.edge_media_preview_like.count;
        wrapper.commentCount = media.edge_media_to_comment == null ? 0 : media.edge_media_to_comment.count;
        if (media.edge_media_to_caption != null && media.edge_media_to_caption.edges != null
                && !media.edge_media_to_caption.edges.isEmpty() && media.edge_media_to_caption.edges.get(0).node != null) {
            wrapper.content = media.edge_media_to_caption.edges.get(0).node.text;
        }
        if (media.owner != null) {
            User user = new User();
            try {
                user.setPk(Long.parseLong(media.owner.id));
            } catch (NumberFormatException ignored) {
            }
            user.setUsername(media.owner.username);
            user.setProfile_pic_url(media.owner.profile_pic_url);
            wrapper.owner = user;
        }
        if (media.edge_sidecar_to_children != null && media.edge_sidecar_to_children.edges != null) {
            for (Edge edge : media.edge_sidecar_to_children.edges) {
                wrapper.addMediaItem(edge.node.toMediaItem());
            }
        } else {
            wrapper.addMediaItem(media.toMediaItem());
        }
        return wrapper;
    }
}
