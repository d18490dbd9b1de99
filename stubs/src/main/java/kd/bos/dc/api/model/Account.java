package kd.bos.dc.api.model;

import java.util.List;

/** Stand-in for Cosmic's data-center Account: holds the account's database instances. */
public class Account {

    private final List<DBInstance> dbInstances;

    public Account(List<DBInstance> dbInstances) {
        this.dbInstances = dbInstances;
    }

    public List<DBInstance> getDBInstanceList() {
        return dbInstances;
    }
}
