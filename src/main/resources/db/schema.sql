-- The database of the framework (H2 in MODE=Oracle stands in for Oracle): run in this order.
RUNSCRIPT FROM 'classpath:db/10-login.sql';
RUNSCRIPT FROM 'classpath:db/20-view.sql';
RUNSCRIPT FROM 'classpath:db/30-panel.sql';
RUNSCRIPT FROM 'classpath:db/40-keylist.sql';
RUNSCRIPT FROM 'classpath:db/50-forms.sql';
RUNSCRIPT FROM 'classpath:db/60-export.sql';
RUNSCRIPT FROM 'classpath:db/70-diagram.sql';
RUNSCRIPT FROM 'classpath:db/90-example.sql';
