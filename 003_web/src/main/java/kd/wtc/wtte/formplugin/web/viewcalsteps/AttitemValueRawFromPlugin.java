/*
 * Shows, read-only, the raw value of each attendance item that a parent form passes in. After data
 * binding it reads the "data" custom parameter as a JSON array of BucketJsonDto and adds one entry
 * row per bucket. Each row holds the bucket's first item id and a text whose form depends on the
 * item's data type: a count for "0", a signed duration plus a day count for "1", and empty text
 * for any other type.
 */
package kd.wtc.wtte.formplugin.web.viewcalsteps;

import com.alibaba.fastjson.JSONArray;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtte.common.vo.jsondto.AttitemJsonDto;
import kd.wtc.wtte.common.vo.jsondto.BucketJsonDto;

/**
 * 计算步骤-考勤项目值原始数据
 */
public class AttitemValueRawFromPlugin extends HRDynamicFormBasePlugin {

    private static HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbd_attitem");

    @Override
    public void afterBindData(EventObject e) {
        IFormView view = this.getView();
        // Puts the shown form into VIEW status.
        view.getFormShowParameter().setStatus(OperationStatus.VIEW);
        FormShowParameter formParam = view.getFormShowParameter();
        JSONArray bucketDto = formParam.getCustomParam("data");
        // The parameter arrives as a fastjson JSONArray, so it is written back to JSON text and
        // parsed again into typed BucketJsonDto objects.
        List<BucketJsonDto> list = JSONArray.parseArray(bucketDto.toJSONString(), BucketJsonDto.class);
        setDataFormEntryRow(list);

    }

    private void setDataFormEntryRow(List<BucketJsonDto> list) {

        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // Rows are created inside beginInit/endInit, and endInit runs only after the entry has
        // been redrawn.
        model.beginInit();
        TableValueSetter tvs = new TableValueSetter();
        int index = 0;
        for (BucketJsonDto bucketDto : list) {
            // Only the first attendance item of each bucket is shown.
            AttitemJsonDto attitemJsonDto = bucketDto.getAttitemList().get(0);
            long attitemId = attitemJsonDto.getAttitemId();
            // The row index follows list order, so row n holds bucket n.
            tvs.set("atttiem", attitemId, index);
            tvs.set("value", getValueStr(attitemJsonDto), index);
            index++;
        }
        // All rows are created in one batch from the values gathered above.
        model.batchCreateNewEntryRow("entryentity", tvs);
        this.getView().updateView("entryentity");
        model.endInit();

    }

    private String getValueStr(AttitemJsonDto attitemJsonDto) {

        String dataType = attitemJsonDto.getDataType();
        StringBuilder builder = new StringBuilder();
        // Type "1" appends a newline after the duration, so days appear on a second line.
        switch (dataType) {
            case "0":
                builder.append(ResManager.loadKDString("次数:", "AttitemValueRawFromPlugin_0", "wtc-wtte-formplugin", new Object[0]))
                        .append(attitemJsonDto.getItemValue());
                break;
            case "1":
                Date date = gettime(attitemJsonDto.getSeconds());
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
                String dateStr = timeFormat.format(date);
                // gettime works on the absolute value, so the sign is added back here; -3725
                // seconds shows as "-01:02:05".
                if (attitemJsonDto.getSeconds() < 0) {
                    dateStr = "-" + dateStr;
                }
                builder.append(ResManager.loadKDString("时长:", "AttitemValueRawFromPlugin_1", "wtc-wtte-formplugin", new Object[0])).append(dateStr).append('\n');
                builder.append(ResManager.loadKDString("天数:", "AttitemValueRawFromPlugin_2", "wtc-wtte-formplugin", new Object[0]))
                        .append(attitemJsonDto.getDay().stripTrailingZeros().toPlainString());
                break;
            default:
                break;
        }
        return builder.toString();
    }

    /**
     * Returns today at midnight plus the given seconds in the default time zone. Calendar is
     * lenient by default, so a SECOND value above 59 rolls over: 3725 becomes 01:02:05.
     */
    private static Date gettime(int seconds) {
        if (seconds < 0) {
            seconds = -seconds;
        }
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, seconds);
        return cal.getTime();
    }
}
