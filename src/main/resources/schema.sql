-- The tables of the OA module, applied at every start.

CREATE TABLE IF NOT EXISTS s_ourinfo (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL UNIQUE,
  ShortName_ varchar(50) NOT NULL DEFAULT '',
  Name_ varchar(100) NOT NULL DEFAULT '',
  Industry_ varchar(20) NOT NULL DEFAULT '',
  Original_ int NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS s_userinfo (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  Code_ varchar(20) NOT NULL UNIQUE,
  Name_ varchar(50) NOT NULL DEFAULT '',
  Mobile_ varchar(20) NOT NULL DEFAULT '',
  DeptCode_ varchar(20) NOT NULL DEFAULT '',
  SuperUser_ tinyint(1) NOT NULL DEFAULT 0,
  Enabled_ int NOT NULL DEFAULT 1
);

CREATE TABLE IF NOT EXISTS s_option (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  UserCode_ varchar(20) NOT NULL DEFAULT '',
  Code_ varchar(50) NOT NULL,
  Value_ varchar(255) NOT NULL DEFAULT '',
  UNIQUE KEY uk_option (CorpNo_, UserCode_, Code_)
);

CREATE TABLE IF NOT EXISTS s_menus (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  code_ varchar(50) NOT NULL UNIQUE,
  name_ varchar(50) NOT NULL DEFAULT '',
  module_ varchar(30) NOT NULL DEFAULT ''
);

CREATE TABLE IF NOT EXISTS s_advert_content_h (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  corp_no_ varchar(10) NOT NULL,
  advert_no_ varchar(20) NOT NULL,
  advert_name_ varchar(50) NOT NULL DEFAULT '',
  type_ int NOT NULL DEFAULT 0,
  status_ int NOT NULL DEFAULT 0,
  summary_ varchar(500) NOT NULL DEFAULT '',
  remark_ varchar(255) NOT NULL DEFAULT '',
  play_interval_ int NOT NULL DEFAULT 0,
  device_no_ varchar(50) NOT NULL DEFAULT '',
  create_user_ varchar(20) NOT NULL DEFAULT '',
  create_time_ datetime NULL,
  update_user_ varchar(20) NOT NULL DEFAULT '',
  update_time_ datetime NULL,
  UNIQUE KEY uk_advert_h (corp_no_, advert_no_)
);

CREATE TABLE IF NOT EXISTS s_advert_content_b (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  corp_no_ varchar(10) NOT NULL,
  advert_no_ varchar(20) NOT NULL,
  it_ int NULL,
  sort_ int NULL,
  media_nature_ int NOT NULL DEFAULT 0,
  summary_ varchar(255) NOT NULL DEFAULT '',
  content_ text NULL,
  pic_ varchar(500) NOT NULL DEFAULT '',
  video_ varchar(500) NOT NULL DEFAULT '',
  KEY ix_advert_b (corp_no_, advert_no_)
);

CREATE TABLE IF NOT EXISTS s_advert_device (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  corp_no_ varchar(10) NOT NULL,
  device_no_ varchar(50) NOT NULL,
  device_name_ varchar(50) NOT NULL DEFAULT '',
  advert_no_ varchar(20) NOT NULL DEFAULT '',
  location_ varchar(50) NOT NULL DEFAULT '',
  bind_token_ varchar(64) NOT NULL DEFAULT '',
  status_ int NOT NULL DEFAULT 0,
  scale_ double NOT NULL DEFAULT 1,
  remark_ varchar(255) NOT NULL DEFAULT '',
  last_boot_time_ datetime NULL,
  create_user_ varchar(20) NOT NULL DEFAULT '',
  create_time_ datetime NULL,
  update_user_ varchar(20) NOT NULL DEFAULT '',
  update_time_ datetime NULL,
  UNIQUE KEY uk_advert_device (corp_no_, device_no_)
);

-- ===== kanban pages =====


-- ===== company address book =====

CREATE TABLE IF NOT EXISTS s_phone_group (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  Group_ int NOT NULL,
  Name_ varchar(50) NOT NULL DEFAULT '',
  Remark_ varchar(255) NOT NULL DEFAULT '',
  ParentGroup_ int NOT NULL DEFAULT 0,
  AppUser_ varchar(20) NOT NULL DEFAULT '',
  AppDate_ datetime NULL,
  UpdateUser_ varchar(20) NOT NULL DEFAULT '',
  UpdateDate_ datetime NULL,
  UNIQUE KEY uk_phone_group (CorpNo_, Group_)
);

CREATE TABLE IF NOT EXISTS s_phone_info (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  Code_ varchar(30) NOT NULL,
  Contact_ varchar(50) NOT NULL DEFAULT '',
  Type_ int NOT NULL DEFAULT 4,
  Group_ int NULL,
  SourceID_ bigint NULL,
  CorpName_ varchar(100) NOT NULL DEFAULT '',
  Address_ varchar(255) NOT NULL DEFAULT '',
  ContactCorp_ varchar(20) NOT NULL DEFAULT '',
  Sex_ varchar(4) NOT NULL DEFAULT '',
  BirthDay_ varchar(10) NOT NULL DEFAULT '',
  Remark_ varchar(255) NOT NULL DEFAULT '',
  AppUser_ varchar(20) NOT NULL DEFAULT '',
  AppDate_ datetime NULL,
  UpdateUser_ varchar(20) NOT NULL DEFAULT '',
  UpdateDate_ datetime NULL,
  UNIQUE KEY uk_phone_info (CorpNo_, Code_)
);

CREATE TABLE IF NOT EXISTS s_driver (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  driver_user_code_ varchar(20) NOT NULL DEFAULT '',
  name_ varchar(50) NOT NULL DEFAULT '',
  phone_num_ varchar(30) NOT NULL DEFAULT '',
  DeptCode_ varchar(20) NOT NULL DEFAULT '',
  type_ int NOT NULL DEFAULT 0,
  remark_ varchar(255) NOT NULL DEFAULT ''
);


-- ===== approval flows: the engine, its setup and the first bills =====


-- ===== stock, manufacturing, quality and product-data bills =====


-- ===== sales, purchasing and customer-service bills =====


-- ===== finance bills =====


-- ===== approval pages =====

