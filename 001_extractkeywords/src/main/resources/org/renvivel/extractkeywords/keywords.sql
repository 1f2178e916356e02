-- Table of extracted header keywords, one row per card (KeywordsDAOSyb, and the bulk copy of KeywordsDAOBcp).
-- The table name is the one set in ek.database.table.
CREATE TABLE keywords (
  dp_id                  VARCHAR(64)    NOT NULL,
  dp_prefix              VARCHAR(32),
  dp_time                TIMESTAMP,
  dp_id_version          INT            NOT NULL,
  name                   VARCHAR(256)   NOT NULL,
  value_datetime         TIMESTAMP,
  value_numeric          DECIMAL(30,15),
  value_string           VARCHAR(1024),
  comment                VARCHAR(1024),
  type                   CHAR(1)        NOT NULL,
  card_index             INT            NOT NULL,
  extension_index        INT            NOT NULL,
  ingestion_date         TIMESTAMP      DEFAULT CURRENT_TIMESTAMP,
  last_modification_date TIMESTAMP      DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (dp_id, extension_index, card_index)
);
