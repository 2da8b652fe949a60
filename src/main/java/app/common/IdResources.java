/*
 * Holds named int constants in an abstract class that is never instantiated and is only read
 * through its static fields. Most values are fixed at their declaration, and three are assigned in
 * the static block below.
 */
package app.common;

public abstract class IdResources {
   public static final int action_container = 2131361866;
   public static final int action_divider = 2131361868;
   public static final int action_image = 2131361871;
   public static final int action_text = 2131361881;
   public static final int actions = 2131361882;
   public static final int adjacent = 2131361887;
   public static final int async = 2131361942;
   public static final int blocking = 2131361977;
   public static final int bottom = 2131361982;
   public static final int center = 2131362166;
   public static final int chronometer = 2131362236;
   public static final int end = 2131362526;
   /**
    * These three blank finals get their values in the static initializer. Unlike the fields set at
    * declaration, they are not compile-time constants, so a class that reads them loads the value
    * from this class at run time instead of copying the number in.
    */
   public static final int fast_scroller_bar;
   public static final int fast_scroller_bubble;
   public static final int fast_scroller_handle;
   public static final int forever = 2131362619;
   public static final int icon = 2131362721;
   public static final int icon_group = 2131362725;
   public static final int info = 2131362775;
   public static final int italic = 2131362820;
   public static final int item_touch_helper_previous_elevation = 2131362840;
   public static final int left = 2131363115;
   public static final int line1 = 2131363144;
   public static final int line3 = 2131363145;
   public static final int none = 2131363435;
   public static final int normal = 2131363439;
   public static final int notification_background = 2131363442;
   public static final int notification_main_column = 2131363443;
   public static final int notification_main_column_container = 2131363444;
   public static final int right = 2131364162;
   public static final int right_icon = 2131364164;
   public static final int right_side = 2131364165;
   public static final int start = 2131364447;
   public static final int tag_transition_group = 2131364579;
   public static final int tag_unhandled_key_event_manager = 2131364580;
   public static final int tag_unhandled_key_listeners = 2131364581;
   public static final int text = 2131364586;
   public static final int text2 = 2131364589;
   public static final int time = 2131364728;
   public static final int title = 2131364730;
   public static final int top = 2131364803;

   static {
      fast_scroller_bar = 2131362560;
      fast_scroller_bubble = 2131362561;
      fast_scroller_handle = 2131362562;
   }
}
