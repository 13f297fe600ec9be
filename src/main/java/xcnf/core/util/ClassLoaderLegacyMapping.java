package xcnf.core.util;

import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import xcnf.core.view.column.ColumnDescRcDouble;
import xcnf.core.view.column.ColumnDescRcKeyList;
import xcnf.core.view.column.ColumnDescXtInteger;
import xcnf.core.view.column.field.ImageField;
import xcnf.core.view.form.item.ImageItem;
import xcnf.core.view.form.pane.ArrayCnfMask;
import xcnf.core.view.form.pane.CnfMaskPane;
import xcnf.core.view.form.pane.CnfMaskPane2;
import xcnf.core.view.form.pane.GeneralCnfMaskPane;
import xcnf.core.view.form.pane.GeneralCnfMaskPane2;
import xcnf.core.view.form.pane.GeneralCnfMaskPaneAutoInsert;
import xcnf.core.view.form.pane.HeaderCnfMask;
import xcnf.core.view.form.pane.HeaderCnfMaskPane;
import xcnf.core.view.form.pane.ImageMask;
import xcnf.core.view.form.pane.TableMaskPane;
import xcnf.core.view.importer.wizard.BufferedViewImporterWizard;
import xcnf.core.view.importer.wizard.DefaultViewImporterWizard;
import xcnf.core.view.importer.wizard.SimpleViewImporterWizard;
import xcnf.core.view.importer.wizard.UpsertViewImporterWizard;
import xcnf.core.view.model.ItemModel;
import xcnf.core.view.model.WidthModel;
import xcnf.core.view.panel.cmd.CmdPanelImage;
import xcnf.core.view.panel.cmd.CmdPanelKeylist;
import xcnf.exportPackage.ParameterModel;
import xcnf.exportPackage.ParameterPanel;

/**
 * Utility class for managing and centralizing the mapping of retired class names to desired, modern replacements.
 */
@Deprecated(forRemoval = true, since = "11.0")
final class ClassLoaderLegacyMapping {
    /**
     * Lookup table with the legacy class names as the key and its desired, modern replacement.
     */
    static final Map<String, String> LEGACY_CLASS_NAME_TO_DESIRED_CLASS_NAME = Stream.of(
        new String[] { "xcnf.dacPackage.ArrayCnfMask", ArrayCnfMask.class.getName() },
        new String[] { "xcnf.dacPackage.CnfMaskPane", CnfMaskPane.class.getName() },
        new String[] { "xcnf.dacPackage.CnfMaskPane2", CnfMaskPane2.class.getName() },
        new String[] { "xcnf.dacPackage.GeneralCnfMaskPane", GeneralCnfMaskPane.class.getName() },
        new String[] { "xcnf.dacPackage.GeneralCnfMaskPane2", GeneralCnfMaskPane2.class.getName() },
        new String[] { "xcnf.dacPackage.GeneralCnfMaskPaneAutoInsert", GeneralCnfMaskPaneAutoInsert.class.getName() },
        new String[] { "xcnf.dacPackage.HeaderCnfMask", HeaderCnfMask.class.getName() },
        new String[] { "xcnf.dacPackage.HeaderCnfMaskPane", HeaderCnfMaskPane.class.getName() },

        new String[] { "xcnf.exportPackage.ProfileModel", ParameterModel.class.getName() },
        new String[] { "xcnf.exportPackage.ProfilePanel", ParameterPanel.class.getName() },

        new String[] { "xcnf.io.BufferViewImportWizard", BufferedViewImporterWizard.class.getName() },
        new String[] { "xcnf.io.DefaultViewImportWizard", DefaultViewImporterWizard.class.getName() },
        new String[] { "xcnf.io.SimpleViewImportWizard", SimpleViewImporterWizard.class.getName() },
        new String[] { "xcnf.io.UpsertViewImportWizard", UpsertViewImporterWizard.class.getName() },

        new String[] { "xf.xt.TableMaskPane", TableMaskPane.class.getName() },
        new String[] { "xf.xt.ColumnDescRcDouble", ColumnDescRcDouble.class.getName() },
        new String[] { "xf.xt.ColumnDescRcKeyList", ColumnDescRcKeyList.class.getName() },
        new String[] { "xf.xt.ColumnDescXtInteger", ColumnDescXtInteger.class.getName() },
        new String[] { "xf.xt.CmdPanelKeylist", CmdPanelKeylist.class.getName() },
        new String[] { "xf.xt.ItemModel", ItemModel.class.getName() },
        new String[] { "xf.xt.WidthModel", WidthModel.class.getName() },
        new String[] { "xf.xt.ImageItem", ImageItem.class.getName() },
        new String[] { "xf.xt.ImageField", ImageField.class.getName() },
        new String[] { "xf.xt.ImageMask", ImageMask.class.getName() },
        new String[] { "xf.xt.CmdPanelImage", CmdPanelImage.class.getName() }
    ).collect(
        Collectors.collectingAndThen(Collectors.toMap(data -> data[0], data -> data[1]), Collections::unmodifiableMap)
    );

    /**
     * Private constructor for preventing class instantiation.
     */
    private ClassLoaderLegacyMapping() { /* not needed */ }
}
