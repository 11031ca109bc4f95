/*
 * setSelected copies the given list into the builder, with a null list meaning no selection, and
 * the multi-select limit is 1 unless set.
 */
package cn.finalteam.galleryfinal;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for GalleryFinal's FunctionConfig: what one opening of the picker offers. The stand-in
 * picker only selects, so the switches for editing, rotating, cropping, the camera and the preview
 * are taken and not used.
 */
public class FunctionConfig {
    private final int maxSize;
    private final List<PhotoInfo> selected;

    private FunctionConfig(Builder builder) {
        maxSize = builder.maxSize;
        selected = builder.selected;
    }

    public int getMaxSize() {
        return maxSize;
    }

    /**
     * The photos checked when the picker opens.
     */
    public List<PhotoInfo> getSelectedList() {
        return selected;
    }

    public static class Builder {
        private int maxSize = 1;
        private final List<PhotoInfo> selected = new ArrayList<>();

        public Builder setEnableEdit(boolean b) {
            return this;
        }

        public Builder setEnableRotate(boolean b) {
            return this;
        }

        public Builder setEnableCrop(boolean b) {
            return this;
        }

        public Builder setEnableCamera(boolean b) {
            return this;
        }

        public Builder setEnablePreview(boolean b) {
            return this;
        }

        public Builder setSelected(List<PhotoInfo> selected) {
            this.selected.clear();
            if (selected != null) {
                this.selected.addAll(selected);
            }
            return this;
        }

        public Builder setMutiSelectMaxSize(int max) {
            maxSize = max;
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig(this);
        }
    }
}
