/*
 * Holds named int constants in an abstract class that is read only through its static fields. Two
 * values are set in the static block instead of at declaration.
 */
package app.common;

public abstract class NotificationResources {
   /**
    * These two are left blank here and assigned in the static initializer, so classes that use
    * them read them from this class at run time rather than inlining them as constants.
    */
   public static final int fast_scroller_bubble;
   public static final int fast_scroller_handle;
   public static final int notification_action_background = 2131231317;
   public static final int notification_bg = 2131231318;
   public static final int notification_bg_low = 2131231319;
   public static final int notification_bg_low_normal = 2131231320;
   public static final int notification_bg_low_pressed = 2131231321;
   public static final int notification_bg_normal = 2131231322;
   public static final int notification_bg_normal_pressed = 2131231323;
   public static final int notification_icon_background = 2131231324;
   public static final int notification_template_icon_bg = 2131231327;
   public static final int notification_template_icon_low_bg = 2131231328;
   public static final int notification_tile_bg = 2131231329;
   public static final int notify_panel_notification_icon_bg = 2131231330;

   static {
      fast_scroller_bubble = 2131230987;
      fast_scroller_handle = 2131230988;
   }
}
