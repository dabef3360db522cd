package com.project.franklin.dcf2_menu_v4_0;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class FloatValueFormatter implements IAxisValueFormatter, IValueFormatter {

    /**
     * 描述：重写系统的方法格式化图表轴上的 Float 类型值.
     *
     * @param value the value to be formatted.
     * @param axis  the axis the value belongs to
     * @return 返回格式化后的字符串
     */
    @Override
    @Deprecated
    public String getFormattedValue(float value, AxisBase axis) {
        return formatValue(value);
    }

    /**
     * 描述：重写系统的方法格式化IValueFormatter接口中Float类型值.
     * <p>
     * value        ：显示的值
     * entry        ：图表上的数据实体（包含x，y坐标）
     * dataSetIndex ：ILineDataSet的列表中显示的值的索引。
     * viewPortHandler：用于检查和操作视图端口（放大和缩放状态）的实用程序类
     *
     * @return 返回格式化后的字符串
     */
    @Override
    @Deprecated
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return formatValue(value);
    }

    /**
     * 对Float类型值进行格式化方法
     *
     * @param value 需要格式化的值.
     * @return 返回格式化后的字符串
     */
    public abstract String formatValue(float value);

}
