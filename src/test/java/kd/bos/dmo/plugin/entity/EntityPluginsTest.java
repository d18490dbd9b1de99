package kd.bos.dmo.plugin.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import kd.bos.dmo.plugin.Requests;
import kd.bos.dmo.plugin.exception.DmoSyncEntityErrorCode;
import kd.bos.entity.api.ApiResult;

import org.junit.Test;

/**
 * 业务实体：可用实体树、分录、实体字段、实体预览（含特殊字段）
 */
public class EntityPluginsTest {

    private static final String ORDER = "\"entityPath\": \"bos\\u0001scm_app\\u0001dmo_salesorder\"";
    private static final String CARD = "\"entityPath\": \"bos\\u0001dmo_app\\u0001dmo_productcard\", \"entryEntityNames\": \"[\\\"dmo_productcard\\\"]\"";

    @Test
    public void usableEntityTreeHoldsEntitiesUnderTheirAppsAndDropsEmptyFolders() {
        String tree = Requests.data(new DmoEntityGetUsableEntitiesPlugin(), "{}");
        assertTrue(tree, tree.contains("{\"type\":\"entity\",\"name\":\"dmo_salesorder\",\"displayName\":\"Sales order\",\"entityPath\":\"bos\\u0001scm_app\\u0001dmo_salesorder\"}"));
        assertFalse(tree, tree.contains("gl_app"));
    }

    @Test
    public void entriesFormATreeUnderTheirParents() {
        assertEquals("[{\"children\":[{\"children\":[{\"name\":\"subentryentity\",\"displayName\":\"Deliveries\",\"parentName\":\"entryentity\"}],"
                + "\"name\":\"entryentity\",\"displayName\":\"Order lines\",\"parentName\":\"dmo_salesorder\"}],\"name\":\"dmo_salesorder\",\"displayName\":\"Sales order\"}]",
                Requests.data(new DmoGetEntryEntitiesPlugin(), "{" + ORDER + "}"));
    }

    @Test
    public void fieldsOfTheChosenEntriesWithKeysAndNumberedAliases() {
        String fields = Requests.data(new DmoEntityGetFieldMetaDataPlugin(), "{" + ORDER + ", \"entryEntityNames\": \"[\\\"dmo_salesorder\\\",\\\"subentryentity\\\"]\"}");
        assertTrue(fields, fields.startsWith("[{\"fieldName\":\"id\",\"fullFieldName\":\"id\",\"fieldType\":\"BIGINT\",\"nullable\":false,"));
        assertTrue(fields, fields.contains("{\"fieldName\":\"id1\",\"fullFieldName\":\"entryentity.id\",\"fieldType\":\"BIGINT\",\"nullable\":false,\"length\":0,\"precision\":0,\"scale\":0,\"comment\":\"FK\""));
        assertTrue(fields, fields.contains("\"fullFieldName\":\"subentryentity.id\",\"fieldType\":\"BIGINT\",\"nullable\":false,\"length\":0,\"precision\":0,\"scale\":0,\"comment\":\"PK\""));
        assertTrue(fields, fields.contains("{\"fieldName\":\"billno\",\"fullFieldName\":\"billno\",\"fieldType\":\"VARCHAR\",\"nullable\":false,\"length\":30,"));
        assertTrue(fields, fields.contains("{\"fieldName\":\"name\",\"fullFieldName\":\"customer.name\",\"fieldType\":\"VARCHAR\""));
        assertTrue(fields, fields.contains("\"fullFieldName\":\"subentryentity.shipqty\",\"fieldType\":\"DECIMAL\",\"nullable\":true,\"length\":0,\"precision\":23,\"scale\":4"));
        assertFalse("cannot read remark", fields.contains("remark"));
        assertFalse("entry not chosen", fields.contains("entryentity.qty"));
    }

    @Test
    public void fieldsRefuseMissingOrUnparsableParams() {
        assertEquals(DmoSyncEntityErrorCode.PARAMS_MISSING_EXCEPTION.getCodeStr(),
                Requests.call(new DmoEntityGetFieldMetaDataPlugin(), "{" + ORDER + "}").getErrorCode());
        assertEquals(DmoSyncEntityErrorCode.MODEL_PARSE.getCodeStr(),
                Requests.call(new DmoEntityGetFieldMetaDataPlugin(), "{" + ORDER + ", \"entryEntityNames\": \"not a list\"}").getErrorCode());
    }

    @Test
    public void previewShowsCaptionsOfComboValues() {
        assertEquals("{\"data\":[[1001,\"SO-0001\",\"2024-03-01 00:00:00\",\"2024-03-01 09:15:00\",\"Audited\",\"Web,Store\",\"C001\",\"Acme Trading\",1250.0],"
                + "[1002,\"SO-0002\",\"2024-03-15 00:00:00\",\"2024-03-15 16:42:10\",\"Submitted\",\"Phone\",\"C002\",\"Bluesky Retail\",96.8]]}", preview(ORDER, "\"topRows\": 2"));
    }

    @Test
    public void previewFiltersByCaptionDateAndEntryFieldNames() {
        assertTrue(preview(ORDER, "\"filterStr\": \"billstatus = 'Audited'\"").startsWith("{\"data\":[[1001,"));
        String dated = preview(ORDER, "\"filterStr\": \"billdate >= '2024-03-10' and createtime < '2024-04-01 00:00:00'\"");
        assertTrue(dated, dated.startsWith("{\"data\":[[1002,") && !dated.contains("1003"));
        String lines = Requests.data(new DmoEntityGetPreviewDataPlugin(), "{" + ORDER
                + ", \"entryEntityNames\": \"[\\\"entryentity\\\"]\", \"filterStr\": \"linestatus = 'Closed'\"}");
        assertTrue(lines, lines.contains("nut") && !lines.contains("bolt"));
        ApiResult badDate = Requests.call(new DmoEntityGetPreviewDataPlugin(), "{" + ORDER
                + ", \"entryEntityNames\": \"[\\\"dmo_salesorder\\\"]\", \"filterStr\": \"billdate >= '2024/03/10'\"}");
        assertTrue(badDate.getMessage(), badDate.getMessage().startsWith(DmoSyncEntityErrorCode.DATE_PARSE_ERROR.getCode() + " - "));
    }

    @Test
    public void previewShowsAdminDivisionFlexAndMultiSelectBaseData() {
        String cards = Requests.data(new DmoEntityGetPreviewDataPlugin(), "{" + CARD + "}");
        assertTrue(cards, cards.contains("\"China/Beijing/Dongcheng\",\"{\\\"Color\\\":\\\"Red\\\",\\\"Packing note\\\":\\\"gift wrap\\\"}\""));
        assertTrue(cards, cards.contains("\"T01,T02,T03\",\"Fragile,Imported,Seasonal\"],[2,"));
    }

    @Test
    public void previewJoinsMultiSelectBaseDataOfTheEntityAndOfAnEntry() {
        String cards = Requests.data(new DmoEntityGetPreviewDataPlugin(), "{" + CARD.replace("]", ",\\\"colorentry\\\"]") + "}");
        assertTrue(cards, cards.contains("\"T01,T02,T03\",\"Fragile,Imported,Seasonal\",\"RED,BLU\",\"Red,Blue\"],[2,"));
    }

    @Test
    public void previewLeavesEmptyASelectedFieldTheEntityNoLongerHas() {
        String select = "[{\\\"fullFieldName\\\":\\\"billno\\\"},{\\\"fullFieldName\\\":\\\"weight\\\"}]";
        assertEquals("{\"data\":[[\"SO-0001\",null],[\"SO-0002\",null]]}", preview(ORDER, "\"topRows\": 2, \"selectFields\": \"" + select + "\""));
    }

    @Test
    public void previewShowsTheItemClassFromTheBaseDataOfItsType() {
        String select = "[{\\\"fullFieldName\\\":\\\"number\\\"},{\\\"fullFieldName\\\":\\\"itemclasstype\\\"},"
                + "{\\\"fullFieldName\\\":\\\"itemclass.id\\\"},{\\\"fullFieldName\\\":\\\"itemclass.number\\\"},{\\\"fullFieldName\\\":\\\"itemclass.name\\\"}]";
        String cards = Requests.data(new DmoEntityGetPreviewDataPlugin(), "{" + CARD + ", \"selectFields\": \"" + select + "\"}");
        assertTrue(cards, cards.contains("[\"P-002\",\"bd_supplier\",1,\"S001\",\"Northwind Supply\"]"));
    }

    private static String preview(String entity, String more) {
        return Requests.data(new DmoEntityGetPreviewDataPlugin(), "{" + entity + ", \"entryEntityNames\": \"[\\\"dmo_salesorder\\\"]\", " + more + "}");
    }
}
