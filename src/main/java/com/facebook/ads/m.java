/*
 * m is the abstract base for ad wrappers: it holds one ad-data object fixed at construction,
 * passes its accessor calls on to that object, and wraps the data's c() result in the nested a
 * class.
 */
package com.facebook.ads;

import android.view.View;

public abstract class m implements a_2 {
   private final com.facebook.ads.internal.p.c a;

   m(com.facebook.ads.internal.p.c adData) {
      this.a = adData;
   }

   /**
    * Each call returns a new predicate that accepts views of type k, b or hscroll.b and rejects
    * any other view, including null.
    */
   public static com.facebook.ads.internal.p.c.c_2 f() {
      return new com.facebook.ads.internal.p.c.c_2() {
         public boolean a(View view) {
            return view instanceof k || view instanceof b || view instanceof com.facebook.ads.internal.view.hscroll.b;
         }
      };
   }

   /**
    * A null source does nothing, and any non-null source calls b(true) on the data.
    */
   void a(i source) {
      if(source != null) {
         this.a.b(true);
      }

   }

   com.facebook.ads.internal.p.c g() {
      return this.a;
   }

   com.facebook.ads.internal.adapters.m h() {
      return this.a.a();
   }

   public a i() {
      return this.a.c() == null?null:new m.a(this.a.c());
   }

   public String j() {
      return this.a.d();
   }

   String k() {
      return this.a.j();
   }

   public void l() {
      this.a.k();
   }

   public static class a {
      private final com.facebook.ads.internal.p.f a;

      a(com.facebook.ads.internal.p.f info) {
         this.a = info;
      }
   }
}
