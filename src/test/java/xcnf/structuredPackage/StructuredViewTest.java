package xcnf.structuredPackage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import xcnf.core.app.XLogin;
import xcnf.core.context.LoginDatabase;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;

/**
 * A structured view: VEHICLES joins the supertype table T_VEHICLE with the subtype tables T_CAR
 * (type 2) and T_TRUCK (type 4); the types come from the keylist VTYPES.
 */
class StructuredViewTest {

    private static final String STRING = "String";
    private static final String LONG = "Long";

    @Test
    void opensAndSavesAStructuredView() throws Exception {
        LoginDatabase.use("structured");
        ViewContext ctx = XLogin.doLogin(1, "xcnf", "xcnf");
        sql(ctx, "create table T_VEHICLE(ID number primary key, NAME varchar2(40) not null, TYP number)");
        sql(ctx, "create table T_CAR(ID number primary key references T_VEHICLE(ID), SEATS number)");
        sql(ctx, "create table T_TRUCK(ID number primary key references T_VEHICLE(ID), PAYLOAD number)");
        sql(ctx, "create table T_VTYPE(TYP number primary key, NAME varchar2(40), VIEW_NAME varchar2(40),"
                + " IS_LEAF varchar2(1), PARENT number, VALID varchar2(1), TABLE_SYN varchar2(10), SKIP_FROM varchar2(1))");
        sql(ctx, "insert into T_VTYPE values(1,'vehicle','VEHICLE','0',null,'1','V','0')");
        sql(ctx, "insert into T_VTYPE values(2,'car','CAR','1',1,'1','C','1')");
        sql(ctx, "insert into T_VTYPE values(4,'truck','TRUCK','1',1,'1','T','1')");
        sql(ctx, "insert into T_VEHICLE values(1,'beetle',2)");
        sql(ctx, "insert into T_CAR values(1,4)");
        sql(ctx, "insert into T_VEHICLE values(2,'actros',4)");
        sql(ctx, "insert into T_TRUCK values(2,18)");

        view(ctx, "VTYPE", "select TYP,NAME,VIEW_NAME,IS_LEAF,PARENT,VALID,TABLE_SYN,SKIP_FROM from T_VTYPE", null, null,
                null, "TYP", "Integer", "NAME", STRING, "VIEW_NAME", STRING, "IS_LEAF", "Boolean", "PARENT", "Integer",
                "VALID", "Boolean", "TABLE_SYN", STRING, "SKIP_FROM", "Boolean");
        sql(ctx, "insert into XCNF_KEYLIST(SL_NAME,VIEW_NAME,KEY_COLUMN,VALUE_COLUMN,ON_DEMAND) values(?,?,?,?,'x')",
                "VTYPES", "VTYPE", "TYP", "NAME");
        // The subtypes skip their own FROM (SKIP_FROM): the supertype's query joins their tables (H2 has
        // no Oracle "(+)" outer join, which the model writes for the others).
        view(ctx, "VEHICLE", "select V.ID,V.NAME,V.TYP from T_VEHICLE V left join T_CAR C on C.ID=V.ID"
                + " left join T_TRUCK T on T.ID=V.ID", "V", "1 0 1 V - T_VEHICLE 1 0 2 1 2",
                StoreModel.class.getName(), "ID", LONG, "NAME", STRING, "TYP", "Integer");
        // the selector the structured model shows its type code in
        sql(ctx, "insert into XCNF_SELECT(VIEW_NAME,CRITERIA_NAME,CRITERIA_LABEL) values(?,?,?)",
                "VEHICLE", "TOP_StructureSelect", "Typ");
        view(ctx, "CAR", "select C.ID,C.SEATS from T_CAR C", "C", "1 0 1 C - T_CAR 1 0 1 1",
                StoreModel.class.getName(), "ID", LONG, "SEATS", LONG);
        view(ctx, "TRUCK", "select T.ID,T.PAYLOAD from T_TRUCK T", "T", "1 0 1 T - T_TRUCK 1 0 1 1",
                StoreModel.class.getName(), "ID", LONG, "PAYLOAD", LONG);
        view(ctx, "VEHICLES", null, null, null, VehicleModel.class.getName());
        sql(ctx, "update XCNF_VIEW set MODEL_PARAMS=?, VIEW_ORDER='V.ID' where VIEW_NAME='VEHICLES'",
                KeylistTypeTree.class.getName() + " [VTYPES TYP VIEW_NAME IS_LEAF PARENT VALID TABLE_SYN SKIP_FROM] TYP 7");

        ViewModel vm = ViewModelGenerator.generator(ctx).viewName("VEHICLES").noData().generateViewModel();
        vm.refresh(null);

        assertEquals(List.of("ID", "NAME", "TYP", "SEATS", "PAYLOAD"), columnNames(vm));
        assertEquals(List.of(1L, "beetle", 2, 4L), row(vm, 0).subList(0, 4));
        assertEquals(List.of(2L, "actros", 4), row(vm, 1).subList(0, 3));
        assertEquals(18L, ((Number) row(vm, 1).get(4)).longValue());

        int vehicle = vm.insertRow();
        vm.setValueAt(3L, vehicle, vm.findColumn("ID"));
        vm.setValueAt("cart", vehicle, vm.findColumn("NAME"));
        vm.setValueAt(1, vehicle, vm.findColumn("TYP")); // the supertype alone (other types need the panel)
        vm.setValueAt("kaefer", 0, vm.findColumn("NAME"));
        vm.setValueAt(5L, 0, vm.findColumn("SEATS"));
        vm.save(true);

        assertEquals(1, count(ctx, "select count(*) from T_VEHICLE where ID=3 and NAME='cart' and TYP=1"));
        assertEquals(1, count(ctx, "select count(*) from T_VEHICLE where ID=1 and NAME='kaefer'"));
        assertEquals(1, count(ctx, "select count(*) from T_CAR where ID=1 and SEATS=5"));
    }

    private static List<String> columnNames(ViewModel vm) {
        List<String> names = new ArrayList<>();
        for (int column = 0; column < vm.getColumnCount(); column++) {
            names.add(vm.getColumnName(column));
        }
        return names;
    }

    private static List<Object> row(ViewModel vm, int row) {
        List<Object> values = new ArrayList<>();
        for (int column = 0; column < vm.getColumnCount(); column++) {
            values.add(vm.getValueAt(row, column));
        }
        return values;
    }

    /** columns: name and data type pairs, in the order of the query. */
    private static void view(ViewContext ctx, String name, String query, String tableSyn, String keys, String modelType,
            String... columns) throws SQLException {
        sql(ctx, "insert into XCNF_VIEW(VIEW_NAME,RELEVANT_NR,VQ1,VIEW_KEYS,MODEL_TYPE) values(?,1,?,?,?)",
                name, query, keys, modelType);
        sql(ctx, "insert into XCNF_VIEW_CAP(VIEW_NAME,PROFILE_NR,VIEWABLE,EDITABLE,INSERT_RIGHT,SELECT_RIGHT,"
                + "UPDATE_RIGHT,DELETE_RIGHT) values(?,0,'x','x','x','x','x','x')", name);
        sql(ctx, "insert into XCNF_VIEW_LAYOUT(VIEW_NAME,PROFILE_NR,CONTEXT) values(?,0,'*')", name);
        for (int i = 0; i < columns.length; i += 2) {
            String type = columns[i + 1];
            int sqlType = STRING.equals(type) ? Types.VARCHAR : "Boolean".equals(type) ? Types.VARCHAR : Types.NUMERIC;
            sql(ctx, "insert into XCNF_COLUMN(VIEW_NAME,COLUMN_NAME,COLUMN_LABEL,DB_COLUMN,TABLE_SYN,DATA_TYPE,SQL_TYPE,"
                    + "RS_INDEX,MASK_POSITION) values(?,?,?,?,?,?,?,?,?)",
                    name, columns[i], columns[i], columns[i], tableSyn, type, sqlType, i / 2, i / 2);
            sql(ctx, "insert into XCNF_COLUMN_CAP(VIEW_NAME,COLUMN_NAME,PROFILE_NR,READABLE,VIEWABLE,EDITABLE,WRITEABLE)"
                    + " values(?,?,0,'x','x',2,?)", name, columns[i], i == 0 ? 1 : 2);
        }
    }

    private static void sql(ViewContext ctx, String sql, Object... args) throws SQLException {
        SqlExecutor.executeCmdInTransaction(ctx, sql, args);
    }

    private static int count(ViewContext ctx, String sql) throws SQLException {
        return SqlExecutor.selectSingleValue(ctx, sql, Integer.class);
    }
}
