-- 40-keylist
-- Keylists (key -> value lookup lists) that are read from a view: one row per keylist.
-- SL_NAME names the keylist (as used in TYPE_PARAMS/EDITOR_PARAMS), VIEW_NAME the view of
-- XCNF_VIEW whose KEY_COLUMN and VALUE_COLUMN (and optional VALID_COLUMN) give the entries.
-- Without a VIEW_NAME the keylist is a Java class SRC_PACKAGE (or the variable KEYLIST_PACKAGE)
-- '.' SL_NAME. Rows whose ON_DEMAND is not set ('x' or 1) are preloaded at login.
CREATE TABLE XCNF_KEYLIST (
  SL_NAME       VARCHAR2(60)  NOT NULL,
  VIEW_NAME     VARCHAR2(60),
  KEY_COLUMN    VARCHAR2(60)  NOT NULL,
  VALUE_COLUMN  VARCHAR2(60)  NOT NULL,
  VALID_COLUMN  VARCHAR2(60),
  SRC_PACKAGE   VARCHAR2(200),
  ON_DEMAND     VARCHAR2(1),
  CONSTRAINT XCNF_KEYLIST_PK PRIMARY KEY (SL_NAME)
);
