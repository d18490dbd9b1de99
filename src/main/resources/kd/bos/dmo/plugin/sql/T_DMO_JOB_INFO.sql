-- The plug-in's job table (read and written by task.dao.JobRunInfoDao on the route "qing").
-- One statement, valid on PostgreSQL and MariaDB/MySQL; safe to run again.
-- The timestamps are declared NULL so that MySQL/MariaDB give them no automatic default.
CREATE TABLE IF NOT EXISTS T_DMO_JOB_INFO (
    FID          BIGINT        NOT NULL PRIMARY KEY,
    FSTATUS      INT           NOT NULL DEFAULT 0,
    FJOBJSONPATH VARCHAR(1024) NULL,
    FSTARTDATE   TIMESTAMP     NULL,
    FENDDATE     TIMESTAMP     NULL,
    FLOGPATH     VARCHAR(1024) NULL,
    FHOSTADDRESS VARCHAR(255)  NULL
);
