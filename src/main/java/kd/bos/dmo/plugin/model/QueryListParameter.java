/*
 * Carries the settings of one list query: the entity and its select fields, a row limit, filters
 * and sort order, and the app and algorithm keys. It also holds whether the organization is
 * isolated, plus maps for multi-select base data fields and each entity's primary key. The
 * constructor fixes the identity values; filters, sort order, the full field array and both maps
 * are set later through setters.
 */
package kd.bos.dmo.plugin.model;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;
import kd.bos.service.TimeService;
import kd.bos.servicehelper.user.UserService;

/**
 * 列表查询参数类
 */
public class QueryListParameter {

    private String algoKey;
    private boolean isIsolationOrg;
    private String appId ;

    /**
     * Defaults to an empty map and is null only if a caller sets null.
     */
    public Map<String, String> getEntityNamePkMap() {
        return entityNamePkMap;
    }

    public void setEntityNamePkMap(Map<String, String> entityNamePkMap) {
        this.entityNamePkMap = entityNamePkMap;
    }

    /**
     * 是否隔离组织
     */
    public boolean isIsolationOrg() {
        return isIsolationOrg;
    }

    public void setIsolationOrg(boolean isolationOrg) {
        isIsolationOrg = isolationOrg;
    }

    /**
     * Filters default to an empty array and orderBys to an empty string, so neither getter returns
     * null until a setter is given null.
     */
    public QFilter[] getFilters() {
        return filters;
    }

    public void setFilters(QFilter[] filters) {
        this.filters = filters;
    }

    public String getOrderBys() {
        return orderBys;
    }

    public void setOrderBys(String orderBys) {
        this.orderBys = orderBys;
    }

    /**
     * Field initializers run first, so the constructor's arguments, null included, always replace
     * these default services.
     */
    private ITimeService timeService = new TimeService();
    private IUserService userService = new UserService();
    private String entityName;
    /** Key-String：基础资料字段名称；Value-List<String>：多选基础资料的子实体字段， */
    private Map<String, List<String>> mulBasedataSelectFieldMap = new LinkedHashMap<>(16);
    /** qfilter过滤条件 */
    private QFilter[] filters = new QFilter[0];
    /** 查询的排序字段 */
    private String orderBys = "";

    /**
     * Package-private, unlike the other fields, so classes in this package can read or set it
     * directly.
     */
    String selectFields;
    private String[] allSelectFields;
    private int top;
    /**
     * entityName-pk；pk字段为必选字段，作为mark字段
     */
    private Map<String, String> entityNamePkMap = new HashMap<>(16);



    public String getAlgoKey() {
        return algoKey;
    }

    public String getAppId() {
        return appId;
    }

    public ITimeService getTimeService() {
        return timeService;
    }

    public IUserService getUserService() {
        return userService;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getSelectFields() {
        return selectFields;
    }

    public String[] getAllSelectFields() {
        return allSelectFields;
    }

    public void setAllSelectFields(String[] allSelectFields) {
        this.allSelectFields = allSelectFields;
    }

    public Map<String, List<String>> getMulBasedataSelectFieldMap() {
        return mulBasedataSelectFieldMap;
    }

    public void setMulBasedataSelectFieldMap(Map<String, List<String>> mulBasedataSelectFieldMap) {
        this.mulBasedataSelectFieldMap = mulBasedataSelectFieldMap;
    }

    public int getTop() {
        return top;
    }

    /**
     * The only constructor. Setter-managed values keep their defaults, and allSelectFields stays
     * null until setAllSelectFields is called.
     */
    public QueryListParameter(String algoKey, String appId, ITimeService timeService, IUserService userService, String entityName, String selectFields, int top) {
        this.algoKey = algoKey;
        this.appId = appId;
        this.timeService = timeService;
        this.userService = userService;
        this.entityName = entityName;
        this.selectFields = selectFields;
        this.top = top;
    }


}
