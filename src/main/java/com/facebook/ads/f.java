/*
 * f is a view subclass of k that relays its window lifecycle events and its bound ad to an
 * optional helper held in d, skipping each relay when d is null. Every override calls super first
 * except detach, which notifies d before super runs. When an ad is set, d receives the ad's data
 * together with a listener that holds that data only weakly.
 */
package com.facebook.ads;

import android.view.View;

import java.lang.ref.WeakReference;

public final class f extends k {
   private com.facebook.ads.internal.p.b d;

   protected void a() {
      super.a();
      if(this.d != null) {
         this.d.a();
      }

   }

   protected void onAttachedToWindow() {
      super.onAttachedToWindow();
      if(this.d != null) {
         this.d.b();
      }

   }

   protected void onDetachedFromWindow() {
      if(this.d != null) {
         this.d.c();
      }

      super.onDetachedFromWindow();
   }

   protected void onVisibilityChanged(View changedView, int visibility) {
      super.onVisibilityChanged(changedView, visibility);
      if(this.d != null) {
         this.d.d();
      }

   }

   public void onWindowFocusChanged(boolean hasWindowFocus) {
      super.onWindowFocusChanged(hasWindowFocus);
      if(this.d != null) {
         this.d.e();
      }

   }

   protected void setNativeAd(l nativeAd) {
      super.setNativeAd(nativeAd);
      if(this.d != null) {
         // The weak reference means the listener never keeps the ad data alive. A null nativeAd
         // throws here only when d is set.
         f.a listener = new f.a(nativeAd.g());
         this.d.a(nativeAd.g(), listener);
      }

   }

   private static class a implements com.facebook.ads.internal.p.b.a {
      private WeakReference<com.facebook.ads.internal.p.c> a;

      a(com.facebook.ads.internal.p.c adData) {
         this.a = new WeakReference<>(adData);
      }

      public void a(boolean visible) {
         // Reads the reference once, so the data checked is the data called.
         com.facebook.ads.internal.p.c adData = this.a.get();
         if(adData != null) {
            adData.a(visible, false);
         }

      }
   }
}
