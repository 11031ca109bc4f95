package cn.finalteam.galleryfinal.model;

// SKELETON stand-in (to be written)
public class PhotoInfo implements java.io.Serializable {
    private String photoPath;

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }
}
