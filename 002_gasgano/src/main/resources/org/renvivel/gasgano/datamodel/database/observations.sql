-- Schema of the observations database (a database named "observations"), as
-- DBDataModel reads it. data_products has one row per frame; its columns are
-- those DBTranslation names. ra and dec are in milliarcseconds.
-- obs_tables lists the extension tables of each instrument (first column:
-- the table name), obs_columns the FITS keyword (full name) of each of their
-- columns; an extension table has dp_id plus its listed columns.

create table data_products (
    dp_id     varchar(64) not null primary key,
    prog_id   varchar(32),
    ob_id     int,
    obs_name  varchar(64),
    tel_id    varchar(16),
    ins_id    varchar(16),
    origfile  varchar(64),
    object    varchar(64),
    date_obs  varchar(32),
    mjd_obs   double precision,
    exptime   double precision,
    ra        double precision,
    dec       double precision,
    dp_cat    varchar(32),
    dp_type   varchar(32),
    dp_tech   varchar(32),
    tpl_id    varchar(64)
);

create table obs_tables (
    name      varchar(64) not null,
    instrume  varchar(16) not null
);

create table obs_columns (
    tname     varchar(64) not null,
    name      varchar(64) not null,
    keyword   varchar(80) not null
);

create table det_data (
    dp_id     varchar(64) not null primary key,
    det_dit   double precision,
    det_ndit  int
);
