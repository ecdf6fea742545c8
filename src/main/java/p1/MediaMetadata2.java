/*
 * Holds a title, cover bytes and thumbnail bytes, all null until set; only the title has a getter.
 */
package p1;

public class MediaMetadata2 {
    private String title = null;
    private byte[] coverData = null;
    private byte[] thumbnailData = null;

    public String getTitle(){
        return title;
    }

    /**
     * Stores the caller's array reference as given, with no copy.
     */
    public void setThumbnailData(byte[] data){
        thumbnailData = data;
    }

    public void setCoverData(byte[] data){
        coverData = data;
    }

    public void setTitle(String title){
        this.title = title;
    }
}
