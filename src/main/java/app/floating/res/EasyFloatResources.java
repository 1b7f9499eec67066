/*
 * Holds int identifiers grouped by kind: attributes, views, layouts, drawables, strings and
 * styleables. The binding classes pass these to inflate and findChildViewById. The StyleableIds
 * arrays repeat AttrIds values, and each companion index constant gives a position in its array,
 * so an array and its indices must change together.
 */
package app.floating.res;

public final class EasyFloatResources {

  /**
   * Attribute ids; each of these values appears in exactly one StyleableIds array below.
   */
  public static final class AttrIds {

    public static final int arcWidth = 0x7F020144;

    public static final int circleColor = 0x7F02014C;

    public static final int closeShapeType = 0x7F020151;

    public static final int dotAngle = 0x7F020153;

    public static final int dotSize = 0x7F020154;

    public static final int durationTime = 0x7F020156;

    public static final int inRangeColor = 0x7F020162;

    public static final int loadingColor = 0x7F0201CF;

    public static final int normalColor = 0x7F0201D2;

    public static final int progressBgColor = 0x7F0201D4;

    public static final int progressColor = 0x7F0201D5;

    public static final int progressText = 0x7F0201D6;

    public static final int progressTextColor = 0x7F0201D7;

    public static final int progressTextSize = 0x7F0201D8;

    public static final int progressWidth = 0x7F0201D9;

    public static final int radius = 0x7F0201DB;

    public static final int zoomSize = 0x7F0201E6;
  }

  /**
   * View ids; iv_add with tv_add and iv_delete with tv_delete are the children the add and close
   * bindings require.
   */
  public static final class ViewIds {

    public static final int circle = 0x7F0700F9;

    public static final int iv_add = 0x7F070154;

    public static final int iv_delete = 0x7F070156;

    public static final int oval = 0x7F0703F3;

    public static final int rect = 0x7F070405;

    public static final int tv_add = 0x7F070432;

    public static final int tv_delete = 0x7F070439;
  }

  /**
   * Layout ids inflated by DefaultAddViewBinding and DefaultCloseViewBinding respectively.
   */
  public static final class LayoutIds {

    public static final int default_add_layout = 0x7F0A0057;

    public static final int default_close_layout = 0x7F0A0058;
  }

  public static final class DrawableIds {

    public static final int add_normal = 0x7F06009A;

    public static final int add_selected = 0x7F06009B;

    public static final int icon_delete_normal = 0x7F0600BF;

    public static final int icon_delete_selected = 0x7F0600C0;
  }

  public static final class StringIds {

    public static final int add_floating_window = 0x7F0C004F;

    public static final int app_name = 0x7F0C001B;

    public static final int delete_floating_window = 0x7F0C0051;
  }

  /**
   * Each array lists its attribute ids in ascending numeric order, and the int constants after it
   * are zero-based indexes into that array.
   */
  public static final class StyleableIds {

    /**
     * Lists arcWidth, dotAngle, dotSize, durationTime and loadingColor from AttrIds in that order,
     * so CircleLoadingView_dotSize = 2 selects the third entry, the dotSize id.
     */
    public static final int[] CircleLoadingView = {
      0x7F020144, 0x7F020153, 0x7F020154, 0x7F020156, 0x7F0201CF
    };

    public static final int CircleLoadingView_arcWidth = 0;

    public static final int CircleLoadingView_dotAngle = 1;

    public static final int CircleLoadingView_dotSize = 2;

    public static final int CircleLoadingView_durationTime = 3;

    public static final int CircleLoadingView_loadingColor = 4;

    /**
     * Holds closeShapeType, inRangeColor, normalColor and zoomSize; index 3,
     * DefaultCloseView_zoomSize, points at the zoomSize id.
     */
    public static final int[] DefaultCloseView = {
      0x7F020151, 0x7F020162, 0x7F0201D2, 0x7F0201E6
    };

    public static final int DefaultCloseView_closeShapeType = 0;

    public static final int DefaultCloseView_inRangeColor = 1;

    public static final int DefaultCloseView_normalColor = 2;

    public static final int DefaultCloseView_zoomSize = 3;

    /**
     * Eight attribute ids from circleColor through radius; the index constants below give their
     * positions 0 to 7, so TasksCompletedView_radius = 7 is the last entry.
     */
    public static final int[] TasksCompletedView = {
      0x7F02014C, 0x7F0201D4, 0x7F0201D5, 0x7F0201D6, 0x7F0201D7, 0x7F0201D8, 0x7F0201D9, 0x7F0201DB
    };

    public static final int TasksCompletedView_circleColor = 0;

    public static final int TasksCompletedView_progressBgColor = 1;

    public static final int TasksCompletedView_progressColor = 2;

    public static final int TasksCompletedView_progressText = 3;

    public static final int TasksCompletedView_progressTextColor = 4;

    public static final int TasksCompletedView_progressTextSize = 5;

    public static final int TasksCompletedView_progressWidth = 6;

    public static final int TasksCompletedView_radius = 7;
  }
}
