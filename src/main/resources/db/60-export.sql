-- 60-export
-- Tables of export, exchange, cross table and import (H2 in MODE=Oracle stands in for Oracle).
-- Flags are stored as text: '1' or 'x' for true, NULL or '0' for false. The framework views of
-- the same names (XCNF_EE, XCNF_EXCHANGE, ...) are rows of XCNF_VIEW that read these tables.
-- Export profiles and import profiles are rows of XCNF_PARAMETER (20-view): CONTEXT 'exp' for
-- the export profiles, and the view XCNF_GENERIC_IMPORT_PROFILE reads XCNF_PARAMETER (alias
-- PARAM: PROFILE_NR, VIEW_NAME, NAME, VALUE..VALUE4) for the import profiles.

-- Cross table profiles of a view and user (CmdPanelEe, Pivot).
CREATE TABLE XCNF_EE (
  VIEW_NAME          VARCHAR2(100) NOT NULL,
  PROFILE_NAME       VARCHAR2(100) NOT NULL,
  ERZ_BENUTZER_NR    NUMBER(10)    NOT NULL,
  SORT_ALL           VARCHAR2(1),
  RENDERER           VARCHAR2(4000),
  PRIMARY KEY (VIEW_NAME, PROFILE_NAME, ERZ_BENUTZER_NR)
);

-- The columns of a cross table profile (CrossTable): ROW_COLUMN (position) groups the rows,
-- TITLE_COLUMN (position) makes the cross column titles, AGG_FUNC is the CrossValue function of a
-- value column (1 N, 2 SUM, 4 MITTELWERT, 8 MIN, 16 MAX, 32 N_DIFF, 64 MIN_DATUM, 128 MAX_DATUM,
-- 256 CONCAT) with AGG_PARAM its parameter (the date column of MIN_DATUM/MAX_DATUM), EXCEL_TYPE
-- the XlsxWriter cell type (1 number, 2 date, 4 text, 8 boolean), ADD_COLUMN_TYPE "classname
-- params" of an added column (IAddColumn; its COLUMN_NAME starts with '$').
CREATE TABLE XCNF_ZT_EE (
  VIEW_NAME          VARCHAR2(100) NOT NULL,
  PROFILE_NAME       VARCHAR2(100) NOT NULL,
  ERZ_BENUTZER_NR    NUMBER(10)    NOT NULL,
  COLUMN_NAME        VARCHAR2(100) NOT NULL,
  ROW_COLUMN         NUMBER(3),
  TITLE_COLUMN       NUMBER(3),
  AGG_FUNC           NUMBER(5),
  AGG_PARAM          VARCHAR2(100),
  EXCEL_TYPE         NUMBER(2),
  ADD_COLUMN_TYPE    VARCHAR2(4000),
  PRIMARY KEY (VIEW_NAME, PROFILE_NAME, ERZ_BENUTZER_NR, COLUMN_NAME)
);

-- Exchange specifications (CmdPanelExchange, ExchangeExport, ExchangeImport).
CREATE TABLE XCNF_EXCHANGE (
  EXCHANGE_NAME      VARCHAR2(100) NOT NULL PRIMARY KEY,
  PROFILE_NR         NUMBER(10),
  PROFILE_NAME       VARCHAR2(400),
  EXPORT_FORMAT      NUMBER(2),
  INSERTS            VARCHAR2(1),
  UPDATES            VARCHAR2(1),
  DELETES            VARCHAR2(1)
);

-- The views of an exchange: one file per view, rows chosen by WHERE_TERM.
CREATE TABLE XCNF_EXCHANGE_VIEW (
  EXCHANGE_NAME      VARCHAR2(100) NOT NULL REFERENCES XCNF_EXCHANGE (EXCHANGE_NAME) ON DELETE CASCADE,
  VIEW_NAME          VARCHAR2(100) NOT NULL,
  FILE_NAME          VARCHAR2(400),
  DISPLAY            VARCHAR2(1),
  WHERE_TERM         VARCHAR2(4000),
  PRIMARY KEY (EXCHANGE_NAME, VIEW_NAME)
);

-- Dictionaries of the import wizard: the items of XCNF_DICT_ITEM, or the rows (key, value) of
-- QUERY when it is set; REGEX: the keys are regular expressions.
CREATE TABLE XCNF_DICT (
  DICT_NR            NUMBER(10)    NOT NULL PRIMARY KEY,
  NAME               VARCHAR2(400),
  REGEX              VARCHAR2(1),
  CACHED             VARCHAR2(1),
  LAZY               VARCHAR2(1),
  QUERY              VARCHAR2(4000)
);

CREATE TABLE XCNF_DICT_ITEM (
  DICT_NR            NUMBER(10)    NOT NULL REFERENCES XCNF_DICT (DICT_NR) ON DELETE CASCADE,
  IKEY               VARCHAR2(400) NOT NULL,
  IVAL               VARCHAR2(4000),
  PRIMARY KEY (DICT_NR, IKEY)
);

-- The staged import (CmdPanelImport): the records read, and per record and column the problems
-- found by the checks and the changes the take-over would make.
CREATE TABLE XCNF_IMPORT_RECORD (
  RECORD_NR          NUMBER(10)    NOT NULL PRIMARY KEY,
  VIEW_NAME          VARCHAR2(100)
);

CREATE TABLE XCNF_IMPORT_PROBLEM (
  VIEW_NAME          VARCHAR2(100) NOT NULL,
  RECORD_NR          NUMBER(10)    NOT NULL,
  COLUMN_NAME        VARCHAR2(100) NOT NULL,
  PROBLEM            VARCHAR2(4000),
  ZUSATZ             VARCHAR2(4000)
);

CREATE TABLE XCNF_IMPORT_CHANGE (
  VIEW_NAME          VARCHAR2(100) NOT NULL,
  RECORD_NR          NUMBER(10)    NOT NULL,
  COLUMN_NAME        VARCHAR2(100) NOT NULL,
  OLD_VALUE          VARCHAR2(4000),
  NEW_VALUE          VARCHAR2(4000)
);
