-- The database of the framework (H2 in MODE=Oracle stands in for Oracle): run in this order.
RUNSCRIPT FROM 'classpath:db/10-login.sql';
RUNSCRIPT FROM 'classpath:db/20-view.sql';
RUNSCRIPT FROM 'classpath:db/30-panel.sql';
RUNSCRIPT FROM 'classpath:db/40-keylist.sql';
RUNSCRIPT FROM 'classpath:db/50-forms.sql';
RUNSCRIPT FROM 'classpath:db/60-export.sql';
RUNSCRIPT FROM 'classpath:db/70-diagram.sql';
-- The framework's own views are in use: relevance 1 (0 is logged as 'deprecated for removal').
UPDATE XCNF_VIEW SET RELEVANT_NR = 1 WHERE RELEVANT_NR IS NULL;
RUNSCRIPT FROM 'classpath:db/90-example.sql';
