package com.tencent.sonic.sdk;

public final class R$string {
   /**
    * Generated resource id; it must match the compiled resource table.
    */
   public static final int app_name = 2131689513;

   private R$string() {
   }
}
