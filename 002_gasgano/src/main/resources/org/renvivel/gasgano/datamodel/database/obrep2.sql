-- Schema of the OB repository (a database named "obrep2"), as
-- OBStatusDictionary reads it: the status code of each observation block,
-- with the program (run) it belongs to.

create table obs_blocks (
    ob_id     int not null primary key,
    run_id    varchar(32) not null,
    status    varchar(2) not null
);
