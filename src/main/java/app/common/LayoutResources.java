/*
 * Holds named int constants in an abstract class that is read only through its static fields. One
 * of them is assigned in the static block rather than at declaration, so it is not a compile-time
 * constant.
 */
package app.common;

public abstract class LayoutResources {
   public static final int library_fast_scroller_layout;
   public static final int notification_action = 2131559145;
   public static final int notification_action_tombstone = 2131559146;
   public static final int notification_template_custom_big = 2131559153;
   public static final int notification_template_icon_group = 2131559154;
   public static final int notification_template_part_chronometer = 2131559158;
   public static final int notification_template_part_time = 2131559159;

   static {
      library_fast_scroller_layout = 2131559086;
   }
}
