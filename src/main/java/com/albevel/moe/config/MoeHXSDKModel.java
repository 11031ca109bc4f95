package com.albevel.moe.config;

import android.content.Context;

import com.albevel.moe.applib.model.DefaultHXSDKModel;

public class MoeHXSDKModel extends DefaultHXSDKModel {
      public MoeHXSDKModel(Context ctx) {
        super(ctx);
      }

      @Override
      public boolean getUseHXRoster() {
        return true;
      }

      @Override
      public boolean isDebugMode() {
        return true;
      }
      
      @Override
      public String getAppProcessName() {
          return context.getPackageName();
      }
}
