-- Stand-in for the central server: its sign-in tokens and users' rights, and the seed rows
-- (one corp, its users and their tokens) that only the stand-ins need.

CREATE TABLE IF NOT EXISTS center_token (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  Token_ varchar(64) NOT NULL UNIQUE,
  CorpNo_ varchar(10) NOT NULL,
  UserCode_ varchar(20) NOT NULL,
  MachineCode_ varchar(50) NOT NULL DEFAULT '',
  Computer_ varchar(50) NOT NULL DEFAULT '',
  Permissions_ varchar(50) NOT NULL DEFAULT '',
  Remark_ varchar(255) NOT NULL DEFAULT '',
  Viability_ int NOT NULL DEFAULT 1,
  CreateTime_ datetime NULL
);

CREATE TABLE IF NOT EXISTS center_right (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  UserCode_ varchar(20) NOT NULL,
  Code_ varchar(50) NOT NULL,
  Actions_ varchar(50) NOT NULL DEFAULT '',
  UNIQUE KEY uk_center_right (UserCode_, Code_)
);

CREATE TABLE IF NOT EXISTS center_address_book (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  corp_no_ varchar(10) NOT NULL,
  type_ int NOT NULL DEFAULT 0,
  user_code_ varchar(20) NOT NULL DEFAULT '',
  account_id_ varchar(20) NOT NULL DEFAULT '',
  source_ int NOT NULL DEFAULT 0,
  name_ varchar(50) NOT NULL DEFAULT '',
  corp_name_ varchar(100) NOT NULL DEFAULT '',
  contact_ varchar(30) NOT NULL DEFAULT '',
  remark_ varchar(255) NOT NULL DEFAULT ''
);

INSERT IGNORE INTO s_ourinfo (CorpNo_, ShortName_, Name_, Industry_) VALUES
  ('100001', '示范公司', '示范科技有限公司', '');

INSERT IGNORE INTO s_userinfo (CorpNo_, Code_, Name_, Mobile_, DeptCode_, SuperUser_, Enabled_) VALUES
  ('100001', '10000101', '管理员', '13800000001', '01', 1, 1),
  ('100001', '10000102', '张三', '13800000002', '01', 0, 1),
  ('100001', '10000103', '李四', '13800000003', '02', 0, 1),
  ('100001', '10000104', '王五', '13800000004', '02', 0, 1);

INSERT IGNORE INTO center_token (Token_, CorpNo_, UserCode_, Computer_, Viability_, CreateTime_) VALUES
  ('sid-admin', '100001', '10000101', 'web', 1, now()),
  ('sid-zhang', '100001', '10000102', 'web', 1, now()),
  ('sid-li', '100001', '10000103', 'web', 1, now()),
  ('sid-wang', '100001', '10000104', 'web', 1, now());

-- rights: Actions_ lists what the right allows beyond viewing (append,modify,delete,output)
INSERT IGNORE INTO center_right (UserCode_, Code_, Actions_) VALUES
  ('10000101', 'other.addressbook', 'append,modify,delete,output'),
  ('10000102', 'other.addressbook', '');

INSERT INTO center_address_book (corp_no_, type_, user_code_, account_id_, source_, name_, corp_name_, contact_)
  SELECT '100001', 0, Code_, UID_, 0, Name_, '示范公司', Mobile_ FROM s_userinfo
  WHERE CorpNo_='100001' AND NOT EXISTS (SELECT 1 FROM center_address_book WHERE corp_no_='100001');

-- The data cards that a kanban's configuration scheme shows, sorted into modules. A card's code
-- is also a menu of the system (s_menus), in the same module.

CREATE TABLE IF NOT EXISTS center_data_module (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  module_code_ varchar(30) NOT NULL UNIQUE,
  module_name_ varchar(50) NOT NULL DEFAULT '',
  module_icon_ varchar(100) NOT NULL DEFAULT '',
  sort_ int NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS center_data_card (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  code_ varchar(50) NOT NULL UNIQUE,
  name_ varchar(50) NOT NULL DEFAULT '',
  module_ varchar(30) NOT NULL DEFAULT '',
  used_ int NOT NULL DEFAULT 1
);

INSERT IGNORE INTO center_data_module (module_code_, module_name_, module_icon_, sort_) VALUES
  ('Sales', '销售管理', 'module.svg', 1),
  ('Stock', '库存管理', 'module.svg', 2),
  ('Finance', '财务管理', 'module.svg', 3);

INSERT IGNORE INTO center_data_card (code_, name_, module_, used_) VALUES
  ('CardSalesToday', '今日销售额', 'Sales', 1),
  ('CardSalesMonth', '本月销售趋势', 'Sales', 1),
  ('CardSalesTop', '客户销售排行', 'Sales', 1),
  ('CardStockWarn', '库存预警', 'Stock', 1),
  ('CardStockIdle', '呆滞库存', 'Stock', 0);

INSERT IGNORE INTO s_menus (code_, name_, module_) VALUES
  ('CardSalesToday', '今日销售额', 'Sales'),
  ('CardSalesMonth', '本月销售趋势', 'Sales'),
  ('CardSalesTop', '客户销售排行', 'Sales'),
  ('CardStockWarn', '库存预警', 'Stock'),
  ('CardStockIdle', '呆滞库存', 'Stock');
