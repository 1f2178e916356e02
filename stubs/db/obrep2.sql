-- STAND-IN for the OB repository server: a few sample rows to try the OB
-- status in Gasgano's observation labels on H2 (MODE=MSSQLServer). Load it
-- after the schema 002_gasgano/src/main/resources/org/renvivel/gasgano/datamodel/database/obrep2.sql
-- into the H2 database named "obrep2".

insert into obs_blocks values
 (200, '080.A-0001(A)', 'C'),
 (201, '080.A-0001(A)', '+'),
 (300, '081.B-0002(A)', 'S');
