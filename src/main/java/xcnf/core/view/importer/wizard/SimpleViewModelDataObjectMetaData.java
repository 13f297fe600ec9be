/*
 * Describes the importable columns of a ViewModel as attributes of an import data object. It picks
 * the column indices that pass a predicate and maps each attribute index to its column. For each
 * attribute it reports the name, label, value class, mandatory flag and a value transformer.
 * Transformers are built lazily per attribute: a keylist or multiple-choice column gets a special
 * transformer, and any other column gets one chosen from the class that getAttributeClass reports,
 * so that class mapping also decides how values are parsed.
 */
package xcnf.core.view.importer.wizard;

import iowizard.functors.BooleanTransformer;
import iowizard.functors.ByteTransformer;
import iowizard.functors.DateTransformer;
import iowizard.functors.DoubleTransformer;
import iowizard.functors.FloatTransformer;
import iowizard.functors.IntegerTransformer;
import iowizard.functors.LongTransformer;
import iowizard.functors.NumberTransformer;
import iowizard.functors.SQLDateTransformer;
import iowizard.functors.SQLTimestampTransformer;
import iowizard.io.DataObjectMetaData;

import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Optional;
import java.util.function.Predicate;

import org.apache.commons.collections4.Transformer;
import org.apache.commons.collections4.functors.ChainedTransformer;
import org.apache.commons.collections4.functors.MapTransformer;
import org.apache.commons.collections4.map.AbstractMapDecorator;

import xcnf.core.keylist.Keylist;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescKeylist;
import xcnf.core.view.column.ColumnDescKeylistDouble;
import xcnf.core.view.column.ColumnDescKeylistLong;
import xcnf.core.view.column.ColumnDescMultipleChoice;
import xcnf.core.view.model.ViewModel;

class SimpleViewModelDataObjectMetaData implements DataObjectMetaData {
    private static final long serialVersionUID = 1l;

    /**
     * SimpleDateFormat keeps mutable parse state, so each thread gets its own instance; the three
     * shared date transformers below all use this per-thread source and parse the pattern
     * year.month.day hour:minute:second.
     */
    protected final static ThreadLocal<DateFormat> THREAD_LOCAL_DATE_FORMAT =
            ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy.MM.dd HH:mm:ss"));

    protected final static DateTransformer DATE_TRANSFORMER_INSTANCE =
            new DateTransformer(THREAD_LOCAL_DATE_FORMAT);

    protected final static SQLDateTransformer SQLDATE_TRANSFORMER_INSTANCE =
            new SQLDateTransformer(THREAD_LOCAL_DATE_FORMAT);

    protected final static SQLTimestampTransformer SQLTIMESTAMP_TRANSFORMER_INSTANCE =
            new SQLTimestampTransformer(THREAD_LOCAL_DATE_FORMAT);

    /**
     * Column indices in the view model of the importable columns, in the order getAllColumnDescs
     * returns them; attribute index i stands for column importables[i]. Example: if only columns
     * 0, 2 and 5 pass the predicate, this is {0, 2, 5} and attribute 1 reads column 2.
     */
    protected final int[] importables;
    /**
     * Per-attribute cache with the same length as importables; an entry stays null until
     * getTransformer first builds it.
     */
    protected final Transformer[] attributeTransformers;
    protected final ViewModel viewModel;

    SimpleViewModelDataObjectMetaData(ViewModel viewModel) {
        // By default a column is importable when its importable flag is set.
        this(viewModel, (columnDesc) -> columnDesc.importable);
    }

    SimpleViewModelDataObjectMetaData(ViewModel viewModel, Predicate<? super AbstractColumnDesc> importableColumnPredicate) {
        this.importables = Arrays.stream(viewModel.getAllColumnDescs())
                .filter(importableColumnPredicate)
                .mapToInt((columnDesc) -> columnDesc.columnIndex)
                .toArray();
        this.attributeTransformers = new Transformer[importables.length];

        this.viewModel = viewModel;
    }

    public final ViewModel getViewModel() {
        return viewModel;
    }

    public final Object getType() {
        return viewModel.getViewDesc().getViewName();
    }

    @Override
    public final int getAttributeCount() {
        return importables.length;
    }

    @Override
    public String getAttributeName(int attributeIndex) {
        return viewModel.getColumnDesc(importables[attributeIndex]).getColumnName();
    }

    public String getAttributeLabel(int attributeIndex) {
        return viewModel.getColumnDesc(importables[attributeIndex]).getColumnLabel();
    }

    public Class<?> getAttributeClass(int attributeIndex) {
        int index = importables[attributeIndex];

        AbstractColumnDesc columnDesc = viewModel.getColumnDesc(index);
        // TIME columns report Time, and both DATE and TIMESTAMP columns report Timestamp, so
        // transformerForClass gives them the SQL timestamp transformer rather than the
        // java.sql.Date one; every other type keeps the column's own class.
        switch (columnDesc.sqlType) {
            case Types.TIME:
                return Time.class;
            case Types.DATE:
            case Types.TIMESTAMP:
                return Timestamp.class;
            default:
                return columnDesc.getColumnClass();
        }
    }

    public boolean isMandatory(int attributeIndex) {
        AbstractColumnDesc columnDesc = viewModel.getColumnDesc(importables[attributeIndex]);
        // An attribute is mandatory if either the column's not-null flag or its user not-null flag
        // is set.
        return columnDesc.isNotNull() || columnDesc.isUsrNotNull();
    }

    public Transformer<Object, Object> getTransformer(int attributeIndex) {
        // The special transformer for the column's type wins; only when there is none is one
        // chosen from the attribute class, and the result is kept for later calls.
        if (attributeTransformers[attributeIndex] == null) {
            attributeTransformers[attributeIndex] = exceptionalTransformerForColumnDesc(
                            viewModel.getColumnDesc(importables[attributeIndex]))
                    .orElseGet(() -> transformerForClass(getAttributeClass(attributeIndex)));
        }

        return attributeTransformers[attributeIndex];
    }

    private static Optional<Transformer<Object, ?>> exceptionalTransformerForColumnDesc(
            AbstractColumnDesc columnToTransform) {
        // Keylist columns get a chain that first looks the raw value up in a map decorator over
        // the column's keylist and then converts the result to Double, Long or Integer to match
        // the column type; each chain is wrapped in a KeyListHospitalTransformer. The order of
        // these instanceof checks decides which chain a column gets if it matches more than one
        // type.
        if (columnToTransform instanceof ColumnDescKeylistDouble) {
            final Keylist keylist = ((ColumnDescKeylistDouble) columnToTransform).getKeylist();
            final AbstractMapDecorator valueMap = new DoubleKeylistMapDecorator(keylist);

            return Optional.of(new KeyListHospitalTransformer(
                    ChainedTransformer.chainedTransformer(
                            MapTransformer.mapTransformer(valueMap),
                            DoubleTransformer.instance()
                    )
            ));
        }

        if (columnToTransform instanceof ColumnDescKeylistLong) {
            final Keylist keylist = ((ColumnDescKeylistLong) columnToTransform).getKeyList();
            final AbstractMapDecorator valueMap = new LongKeyListMapDecorator(keylist);

            return Optional.of(new KeyListHospitalTransformer(
                    ChainedTransformer.chainedTransformer(
                            MapTransformer.mapTransformer(valueMap),
                            LongTransformer.instance()
                    )
            ));
        }

        if (columnToTransform instanceof ColumnDescKeylist) {
            final Keylist keylist = ((ColumnDescKeylist) columnToTransform).getKeyList();
            final AbstractMapDecorator valueMap = new IntegerKeyListMapDecorator(keylist);

            return Optional.of(new KeyListHospitalTransformer(
                    ChainedTransformer.chainedTransformer(
                            MapTransformer.mapTransformer(valueMap),
                            IntegerTransformer.instance()
                    )
            ));
        }

        // A multiple-choice column is itself a transformer and is used as is.
        if (columnToTransform instanceof ColumnDescMultipleChoice) {
            return Optional.of(columnToTransform);
        }

        // Empty makes the caller fall back to the class-based choice.
        return Optional.empty();
    }

    /**
     * Maps a value class to a shared transformer by exact class equality, so subclasses do not
     * match; Short uses the generic number transformer, and any unlisted class, Time included,
     * falls through to the string transformer.
     */
    protected Transformer<Object, ?> transformerForClass(Class<?> clazz) {
        if (Boolean.class.equals(clazz))
            return BooleanTransformer.instance();
        if (Byte.class.equals(clazz))
            return ByteTransformer.instance();
        if (Short.class.equals(clazz))
            return NumberTransformer.instance();
        if (Integer.class.equals(clazz))
            return IntegerTransformer.instance();
        if (Long.class.equals(clazz))
            return LongTransformer.instance();
        if (Float.class.equals(clazz))
            return FloatTransformer.instance();
        if (Double.class.equals(clazz))
            return DoubleTransformer.instance();
        if (Date.class.equals(clazz))
            return DATE_TRANSFORMER_INSTANCE;
        if (java.sql.Date.class.equals(clazz))
            return SQLDATE_TRANSFORMER_INSTANCE;
        if (Timestamp.class.equals(clazz))
            return SQLTIMESTAMP_TRANSFORMER_INSTANCE;

        return XCNFStringTransformer.instance();
    }

}
