/*
 * Save operation for display schemes: it attaches the display scheme validator and adds the
 * display name field to the loaded properties, because that validator reads it when checking for
 * duplicates.
 */
package kd.wtc.wtte.opplugin.web.fieldscheme;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * @ClassName: DisplaySchemeSaveOp
 * @Description: 显示方案保存
 **/
public class DisplaySchemeSaveOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new DisplaySchemeValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        args.getFieldKeys().add("displayname");
    }

}
