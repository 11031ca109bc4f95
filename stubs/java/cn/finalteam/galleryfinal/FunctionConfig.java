package cn.finalteam.galleryfinal;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.List;

// SKELETON stand-in (to be written)
public class FunctionConfig {
    public static class Builder {
        public Builder setEnableEdit(boolean b) { return this; }
        public Builder setEnableRotate(boolean b) { return this; }
        public Builder setEnableCrop(boolean b) { return this; }
        public Builder setEnableCamera(boolean b) { return this; }
        public Builder setEnablePreview(boolean b) { return this; }
        public Builder setSelected(List<PhotoInfo> selected) { return this; }
        public Builder setMutiSelectMaxSize(int max) { return this; }
        public FunctionConfig build() { return new FunctionConfig(); }
    }
}
