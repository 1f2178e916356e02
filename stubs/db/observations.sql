-- STAND-IN for the Sybase server side of the observations database, to try
-- Gasgano's database browser on H2 (MODE=MSSQLServer). Load it after the
-- schema 002_gasgano/src/main/resources/org/renvivel/gasgano/datamodel/database/observations.sql
-- into the H2 database named "observations".
-- 1. sysobjects: the server's own catalogue of tables (type 'U': user table).
-- 2. A few sample rows: two programs, three observations, four frames; the
--    instrument SPECTRO has the extension table det_data.

create view sysobjects as
    select lower(table_name) as name,
           case when table_type = 'BASE TABLE' then 'U' else 'V' end as type
      from information_schema.tables
     where table_schema = 'PUBLIC';

insert into data_products values
 ('SPEC.2007-10-01T01:00:00.000.fits', '080.A-0001(A)', 200, 'bias_set', 'TEL1', 'SPECTRO',
  'bias_0001.fits', 'BIAS', '2007-10-01T01:00:00.000', 54374.0417, 0.0,
  45000000, -108000000, 'CALIB', 'BIAS', 'ECHELLE', 'SPECTRO_cal_bias'),
 ('SPEC.2007-10-01T01:02:00.000.fits', '080.A-0001(A)', 200, 'bias_set', 'TEL1', 'SPECTRO',
  'bias_0002.fits', 'BIAS', '2007-10-01T01:02:00.000', 54374.0431, 0.0,
  45000000, -108000000, 'CALIB', 'BIAS', 'ECHELLE', 'SPECTRO_cal_bias'),
 ('SPEC.2007-10-01T03:00:00.000.fits', '080.A-0001(A)', 201, 'science_1', 'TEL1', 'SPECTRO',
  'sci_0001.fits', 'NGC 253', '2007-10-01T03:00:00.000', 54374.125, 600.0,
  42840000, -91080000, 'SCIENCE', 'OBJECT', 'ECHELLE', 'SPECTRO_obs_exp'),
 ('IMG.2007-10-02T02:00:00.000.fits', '081.B-0002(A)', 300, 'field_a', 'TEL2', 'IMAGER',
  'img_0001.fits', 'FIELD A', '2007-10-02T02:00:00.000', 54375.0833, 120.0,
  540000000, 36000000, 'SCIENCE', 'OBJECT', 'IMAGE', 'IMAGER_obs');

insert into obs_tables values ('det_data', 'SPECTRO');

insert into obs_columns values
 ('det_data', 'det_dit',  'HIERARCH ESO DET DIT'),
 ('det_data', 'det_ndit', 'HIERARCH ESO DET NDIT');

insert into det_data values
 ('SPEC.2007-10-01T01:00:00.000.fits', 0.0,   1),
 ('SPEC.2007-10-01T01:02:00.000.fits', 0.0,   1),
 ('SPEC.2007-10-01T03:00:00.000.fits', 600.0, 1);
