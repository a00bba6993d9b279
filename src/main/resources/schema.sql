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

-- A user's search template: the conditions shown by choice that the user hid.
CREATE TABLE IF NOT EXISTS s_ui_template (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  UserCode_ varchar(20) NOT NULL,
  TemplateId_ varchar(100) NOT NULL,
  Hides_ varchar(255) NOT NULL DEFAULT '',
  UNIQUE KEY uk_ui_template (CorpNo_, UserCode_, TemplateId_)
);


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

CREATE TABLE IF NOT EXISTS vipcard (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  Code_ varchar(20) NOT NULL,
  Name_ varchar(50) NOT NULL DEFAULT '',
  UNIQUE KEY uk_vipcard (CorpNo_, Code_)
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

-- The approval setup of a corp per bill type (TB_). A case (Code_) of a scheme (Scheme_, the
-- class name of a WorkflowSchemeXX that the bill's WorkFlowXX offers) applies by Key_ and/or the
-- amount range MinAmount_..MaxAmount_; a bill type without cases uses the levels of SchemeCode_ ''.
CREATE TABLE IF NOT EXISTS wf_scheme (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  TB_ varchar(10) NOT NULL,
  Scheme_ varchar(50) NOT NULL,
  Code_ varchar(20) NOT NULL,
  Key_ varchar(50) NOT NULL DEFAULT '',
  MinAmount_ double NOT NULL DEFAULT 0,
  MaxAmount_ double NOT NULL DEFAULT 0,
  KEY ix_wf_scheme (CorpNo_, TB_)
);

-- The levels of a case, in It_ order: each names its users by a rule (Rule_, the class name of
-- a WorkflowXX rule that the bill's WorkFlowXX offers) from Key_ and Value_; Notice_ 1 only informs.
CREATE TABLE IF NOT EXISTS wf_rule (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  TB_ varchar(10) NOT NULL,
  SchemeCode_ varchar(20) NOT NULL DEFAULT '',
  It_ int NOT NULL DEFAULT 0,
  Rule_ varchar(50) NOT NULL DEFAULT 'WorkflowUser',
  Key_ varchar(50) NOT NULL DEFAULT '',
  Value_ varchar(50) NOT NULL DEFAULT '',
  Notice_ tinyint(1) NOT NULL DEFAULT 0,
  KEY ix_wf_rule (CorpNo_, TB_, SchemeCode_)
);

-- A bill's approval flow: Status_ 0 pending, 1 passed, 2 rejected, 3 void; Workflow_ is the XX of
-- bean WorkFlowXX, Data_ the submitted header as JSON; IsERP_ marks a flow of the ERP (WorkFlowERP).
CREATE TABLE IF NOT EXISTS wf_flowh (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  TBNo_ varchar(30) NOT NULL,
  TB_ varchar(10) NOT NULL DEFAULT '',
  Workflow_ varchar(10) NOT NULL DEFAULT '',
  Subject_ text NULL,
  Remark_ varchar(255) NOT NULL DEFAULT '',
  Data_ mediumtext NULL,
  Status_ int NOT NULL DEFAULT 0,
  IsERP_ tinyint(1) NOT NULL DEFAULT 0,
  SynchroStatus_ int NOT NULL DEFAULT 0,
  AppUser_ varchar(20) NOT NULL DEFAULT '',
  AppDate_ datetime NULL,
  UpdateUser_ varchar(20) NOT NULL DEFAULT '',
  UpdateDate_ datetime NULL,
  KEY ix_wf_flowh (CorpNo_, TBNo_)
);

-- The steps of a flow: Type_ 1 an approver (It_ order), 0 a user who is only informed; the open
-- step has IsSubCheck_ 1; Status_ as the flow's.
CREATE TABLE IF NOT EXISTS wf_flowb (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  HUID_ bigint NOT NULL,
  TBNo_ varchar(30) NOT NULL,
  It_ int NOT NULL DEFAULT 0,
  Type_ int NOT NULL DEFAULT 1,
  FlowUser_ varchar(20) NOT NULL DEFAULT '',
  ProxyUser_ varchar(255) NOT NULL DEFAULT '',
  IsSubCheck_ tinyint(1) NOT NULL DEFAULT 0,
  Status_ int NOT NULL DEFAULT 0,
  CheckUser_ varchar(20) NOT NULL DEFAULT '',
  CheckRemark_ varchar(255) NOT NULL DEFAULT '',
  CheckTime_ datetime NULL,
  KEY ix_wf_flowb (HUID_),
  KEY ix_wf_flowb_user (CorpNo_, FlowUser_)
);

-- A user's messages: Type_ 0 plain, 1 from an approval flow; Status_ 0 unread.
CREATE TABLE IF NOT EXISTS s_message (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  UserCode_ varchar(20) NOT NULL,
  Subject_ varchar(255) NOT NULL DEFAULT '',
  Content_ mediumtext NULL,
  Type_ int NOT NULL DEFAULT 0,
  Status_ int NOT NULL DEFAULT 0,
  AppUser_ varchar(20) NOT NULL DEFAULT '',
  AppDate_ datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
  KEY ix_s_message (CorpNo_, UserCode_)
);

CREATE TABLE IF NOT EXISTS cusinfo (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  Code_ varchar(20) NOT NULL,
  ShortName_ varchar(50) NOT NULL DEFAULT '',
  sub_corp_no_ varchar(10) NOT NULL DEFAULT '',
  AllowAmount_ double NOT NULL DEFAULT 0,
  ARAmount_ double NOT NULL DEFAULT 0,
  UNIQUE KEY uk_cusinfo (CorpNo_, Code_)
);

CREATE TABLE IF NOT EXISTS supinfo (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  Code_ varchar(20) NOT NULL,
  ShortName_ varchar(50) NOT NULL DEFAULT '',
  SalesCode_ varchar(20) NOT NULL DEFAULT '',
  UNIQUE KEY uk_supinfo (CorpNo_, Code_)
);

CREATE TABLE IF NOT EXISTS Dept (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  Code_ varchar(20) NOT NULL,
  Name_ varchar(50) NOT NULL DEFAULT '',
  UNIQUE KEY uk_dept (CorpNo_, Code_)
);

CREATE TABLE IF NOT EXISTS PartInfo (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  Code_ varchar(30) NOT NULL,
  Desc_ varchar(100) NOT NULL DEFAULT '',
  Spec_ varchar(100) NOT NULL DEFAULT '',
  OverScale_ double NOT NULL DEFAULT 0,
  UNIQUE KEY uk_partinfo (CorpNo_, Code_)
);

-- Staff, by user code: department, job (rule WorkflowDeptJob) and superior (WorkflowParentUser).
CREATE TABLE IF NOT EXISTS Phr (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  Code_ varchar(20) NOT NULL,
  Name_ varchar(50) NOT NULL DEFAULT '',
  DeptCode_ varchar(20) NOT NULL DEFAULT '',
  Job_ varchar(30) NOT NULL DEFAULT '',
  Superior_ varchar(20) NOT NULL DEFAULT '',
  UNIQUE KEY uk_phr (CorpNo_, Code_)
);

-- 进货单 (AB) and the request lines (PurB) that its lines receive.
CREATE TABLE IF NOT EXISTS TranA2H (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  TBNo_ varchar(30) NOT NULL,
  TBDate_ date NULL,
  SupCode_ varchar(20) NOT NULL DEFAULT '',
  Amount_ double NOT NULL DEFAULT 0,
  Status_ int NOT NULL DEFAULT 0,
  Remark_ varchar(255) NOT NULL DEFAULT '',
  AppUser_ varchar(20) NOT NULL DEFAULT '',
  AppDate_ datetime NULL,
  UpdateUser_ varchar(20) NOT NULL DEFAULT '',
  UpdateDate_ datetime NULL,
  UNIQUE KEY uk_trana2h (CorpNo_, TBNo_)
);

CREATE TABLE IF NOT EXISTS PurB (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  TBNo_ varchar(30) NOT NULL,
  It_ int NOT NULL DEFAULT 0,
  PartCode_ varchar(30) NOT NULL DEFAULT '',
  Num_ double NOT NULL DEFAULT 0,
  InNum_ double NOT NULL DEFAULT 0,
  UNIQUE KEY uk_purb (CorpNo_, TBNo_, It_)
);

-- 不合格品处理单 (BH)
CREATE TABLE IF NOT EXISTS t_unqualified_part_h (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  corp_no_ varchar(10) NOT NULL,
  tb_no_ varchar(30) NOT NULL,
  status_ int NOT NULL DEFAULT 0,
  remark_ varchar(255) NOT NULL DEFAULT '',
  create_user_ varchar(20) NOT NULL DEFAULT '',
  create_time_ datetime NULL,
  update_user_ varchar(20) NOT NULL DEFAULT '',
  update_time_ datetime NULL,
  UNIQUE KEY uk_unqualified_part_h (corp_no_, tb_no_)
);

-- 司机费用报销单 (BX): tb_status_ 7 in approval, 2 passed, 3 rejected.
CREATE TABLE IF NOT EXISTS p_reimburse_h (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  corp_no_ varchar(10) NOT NULL,
  tb_no_ varchar(30) NOT NULL,
  tb_date_ date NULL,
  reimburse_type_ varchar(20) NOT NULL DEFAULT '',
  ori_amount_ double NOT NULL DEFAULT 0,
  payment_method_ int NOT NULL DEFAULT 0,
  pay_to_type_ int NOT NULL DEFAULT 0,
  pay_to_code_ varchar(20) NOT NULL DEFAULT '',
  pay_to_name_ varchar(50) NOT NULL DEFAULT '',
  remark_ varchar(255) NOT NULL DEFAULT '',
  tb_status_ int NOT NULL DEFAULT 0,
  status_ int NOT NULL DEFAULT 0,
  create_user_ varchar(20) NOT NULL DEFAULT '',
  create_time_ datetime NULL,
  update_user_ varchar(20) NOT NULL DEFAULT '',
  update_time_ datetime NULL,
  UNIQUE KEY uk_p_reimburse_h (corp_no_, tb_no_)
);



-- ===== stock, manufacturing, quality and product-data bills =====

-- The stock bills of one head table: 盘点单 (AE, Nums_ the gain or loss), 其它入库单 (AO),
-- 其它出库单 (BO), 生产退料单 (AM) and 生产领料单 (BA); Status_ 0 draft, 1 effective, 2 sent for approval.
CREATE TABLE IF NOT EXISTS TranC2H (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  TBNo_ varchar(30) NOT NULL,
  DeptCode_ varchar(20) NOT NULL DEFAULT '',
  WHCode_ varchar(20) NOT NULL DEFAULT '',
  ManageNo_ varchar(30) NOT NULL DEFAULT '',
  Nums_ double NOT NULL DEFAULT 0,
  TOriAmount_ double NOT NULL DEFAULT 0,
  Status_ int NOT NULL DEFAULT 0,
  Remark_ varchar(255) NOT NULL DEFAULT '',
  AppUser_ varchar(20) NOT NULL DEFAULT '',
  AppDate_ datetime NULL,
  UpdateUser_ varchar(20) NOT NULL DEFAULT '',
  UpdateDate_ datetime NULL,
  UNIQUE KEY uk_tranc2h (CorpNo_, TBNo_)
);

-- 库别调拨单 (AH): from warehouse SrcWHCode_ to TarWHCode_.
CREATE TABLE IF NOT EXISTS TranB3H (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  TBNo_ varchar(30) NOT NULL,
  SrcWHCode_ varchar(20) NOT NULL DEFAULT '',
  TarWHCode_ varchar(20) NOT NULL DEFAULT '',
  Status_ int NOT NULL DEFAULT 0,
  Remark_ varchar(255) NOT NULL DEFAULT '',
  AppUser_ varchar(20) NOT NULL DEFAULT '',
  AppDate_ datetime NULL,
  UpdateUser_ varchar(20) NOT NULL DEFAULT '',
  UpdateDate_ datetime NULL,
  UNIQUE KEY uk_tranb3h (CorpNo_, TBNo_)
);

-- The bills whose cost price waits to be worked out again (moving weighted average), once passed.
CREATE TABLE IF NOT EXISTS t_queue_cost_price (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  TBNo_ varchar(30) NOT NULL,
  Status_ int NOT NULL DEFAULT 0,
  AppUser_ varchar(20) NOT NULL DEFAULT '',
  AppDate_ datetime NULL,
  KEY ix_queue_cost_price (CorpNo_, TBNo_)
);

-- 采购暂收单 (RN)
CREATE TABLE IF NOT EXISTS t_pur_receipt_h (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  corp_no_ varchar(10) NOT NULL,
  tb_no_ varchar(30) NOT NULL,
  tb_date_ date NULL,
  sup_code_ varchar(20) NOT NULL DEFAULT '',
  status_ int NOT NULL DEFAULT 0,
  remark_ varchar(255) NOT NULL DEFAULT '',
  create_user_ varchar(20) NOT NULL DEFAULT '',
  create_time_ datetime NULL,
  update_user_ varchar(20) NOT NULL DEFAULT '',
  update_time_ datetime NULL,
  UNIQUE KEY uk_pur_receipt_h (corp_no_, tb_no_)
);

-- 超领申请单 (EO)
CREATE TABLE IF NOT EXISTS t_tran_eo_h (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  corp_no_ varchar(10) NOT NULL,
  tb_no_ varchar(30) NOT NULL,
  dept_code_ varchar(20) NOT NULL DEFAULT '',
  wh_code_ varchar(20) NOT NULL DEFAULT '',
  status_ int NOT NULL DEFAULT 0,
  remark_ varchar(255) NOT NULL DEFAULT '',
  create_user_ varchar(20) NOT NULL DEFAULT '',
  create_time_ datetime NULL,
  update_user_ varchar(20) NOT NULL DEFAULT '',
  update_time_ datetime NULL,
  UNIQUE KEY uk_tran_eo_h (corp_no_, tb_no_)
);

-- 生产报工单 (OP)
CREATE TABLE IF NOT EXISTS ProDayH (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  TBNo_ varchar(30) NOT NULL,
  Status_ int NOT NULL DEFAULT 0,
  Remark_ varchar(255) NOT NULL DEFAULT '',
  AppUser_ varchar(20) NOT NULL DEFAULT '',
  AppDate_ datetime NULL,
  UpdateUser_ varchar(20) NOT NULL DEFAULT '',
  UpdateDate_ datetime NULL,
  UNIQUE KEY uk_prodayh (CorpNo_, TBNo_)
);

-- 样机检测单 (PIR)
CREATE TABLE IF NOT EXISTS t_prototype_inspection_report (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  corp_no_ varchar(10) NOT NULL,
  tb_no_ varchar(30) NOT NULL,
  tb_date_ date NULL,
  manage_no_ varchar(30) NOT NULL DEFAULT '',
  kit_model_ varchar(50) NOT NULL DEFAULT '',
  other_issues_ varchar(255) NOT NULL DEFAULT '',
  status_ int NOT NULL DEFAULT 0,
  create_user_ varchar(20) NOT NULL DEFAULT '',
  create_time_ datetime NULL,
  update_user_ varchar(20) NOT NULL DEFAULT '',
  update_time_ datetime NULL,
  UNIQUE KEY uk_prototype_inspection_report (corp_no_, tb_no_)
);

-- ECN变更单 (CN): of the product part_code_, asking to change the need and/or the BOM.
CREATE TABLE IF NOT EXISTS t_ecn_change_h (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  corp_no_ varchar(10) NOT NULL,
  tb_no_ varchar(30) NOT NULL,
  part_code_ varchar(30) NOT NULL DEFAULT '',
  manage_no_ varchar(30) NOT NULL DEFAULT '',
  change_need_ tinyint(1) NOT NULL DEFAULT 0,
  change_bom_ tinyint(1) NOT NULL DEFAULT 0,
  status_ int NOT NULL DEFAULT 0,
  remark_ varchar(255) NOT NULL DEFAULT '',
  app_user_ varchar(20) NOT NULL DEFAULT '',
  update_user_ varchar(20) NOT NULL DEFAULT '',
  update_time_ datetime NULL,
  UNIQUE KEY uk_ecn_change_h (corp_no_, tb_no_)
);

-- 成本估价单 (CO): the cost of num_ of the product part_code_ for a customer (or, coded S..., a supplier).
CREATE TABLE IF NOT EXISTS p_cost_estimate_h (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  corp_no_ varchar(10) NOT NULL,
  tb_no_ varchar(30) NOT NULL,
  cus_code_ varchar(20) NOT NULL DEFAULT '',
  part_code_ varchar(30) NOT NULL DEFAULT '',
  num_ double NOT NULL DEFAULT 0,
  total_amount_ double NOT NULL DEFAULT 0,
  status_ int NOT NULL DEFAULT 0,
  remark_ varchar(255) NOT NULL DEFAULT '',
  create_user_ varchar(20) NOT NULL DEFAULT '',
  create_time_ datetime NULL,
  update_user_ varchar(20) NOT NULL DEFAULT '',
  update_time_ datetime NULL,
  UNIQUE KEY uk_cost_estimate_h (corp_no_, tb_no_)
);

-- 产品BOM表 (OM): its version Ver_, for a customer (or, coded S..., a supplier); its lines (BOMB)
-- are the products that it applies to.
CREATE TABLE IF NOT EXISTS BOMH (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  TBNo_ varchar(30) NOT NULL,
  TBDate_ date NULL,
  CusCode_ varchar(20) NOT NULL DEFAULT '',
  ManageNo_ varchar(30) NOT NULL DEFAULT '',
  Ver_ int NOT NULL DEFAULT 0,
  Status_ int NOT NULL DEFAULT 0,
  Remark_ varchar(255) NOT NULL DEFAULT '',
  AppUser_ varchar(20) NOT NULL DEFAULT '',
  AppDate_ datetime NULL,
  UpdateUser_ varchar(20) NOT NULL DEFAULT '',
  UpdateDate_ datetime NULL,
  UNIQUE KEY uk_bomh (CorpNo_, TBNo_)
);

CREATE TABLE IF NOT EXISTS BOMB (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  TBNo_ varchar(30) NOT NULL,
  It_ int NOT NULL DEFAULT 0,
  PartCode_ varchar(30) NOT NULL DEFAULT '',
  UNIQUE KEY uk_bomb (CorpNo_, TBNo_, It_)
);

-- 料品组件 (code_) and 料品组件变更单 (UP) of one of them (src_code_).
CREATE TABLE IF NOT EXISTS t_part_assembly_h (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  corp_no_ varchar(10) NOT NULL,
  code_ varchar(30) NOT NULL,
  name_ varchar(50) NOT NULL DEFAULT '',
  UNIQUE KEY uk_part_assembly_h (corp_no_, code_)
);

CREATE TABLE IF NOT EXISTS t_assembly_change_h (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  corp_no_ varchar(10) NOT NULL,
  tb_no_ varchar(30) NOT NULL,
  tb_date_ date NULL,
  src_code_ varchar(30) NOT NULL DEFAULT '',
  status_ int NOT NULL DEFAULT 0,
  remark_ varchar(255) NOT NULL DEFAULT '',
  create_user_ varchar(20) NOT NULL DEFAULT '',
  create_time_ datetime NULL,
  update_user_ varchar(20) NOT NULL DEFAULT '',
  update_time_ datetime NULL,
  UNIQUE KEY uk_assembly_change_h (corp_no_, tb_no_)
);


-- ===== sales, purchasing and customer-service bills =====

-- 销售退货单 (AG), 销售单 (BC), 销售订单 and 生产订单 (OD, MK: OrdH), 采购订单 and 委外采购订单 (DA, DB:
-- PurH), 信用额度申请单 (CA): Status_ 0 draft, 1 effective, 2 sent for approval.
CREATE TABLE IF NOT EXISTS TranB2H (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  TBNo_ varchar(30) NOT NULL,
  CusCode_ varchar(20) NOT NULL DEFAULT '',
  TOriAmount_ double NOT NULL DEFAULT 0,
  Status_ int NOT NULL DEFAULT 0,
  Remark_ varchar(255) NOT NULL DEFAULT '',
  AppUser_ varchar(20) NOT NULL DEFAULT '',
  AppDate_ datetime NULL,
  UpdateUser_ varchar(20) NOT NULL DEFAULT '',
  UpdateDate_ datetime NULL,
  UNIQUE KEY uk_tranb2h (CorpNo_, TBNo_)
);

CREATE TABLE IF NOT EXISTS TranB1H (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  TBNo_ varchar(30) NOT NULL,
  CusCode_ varchar(20) NOT NULL DEFAULT '',
  SalesCode_ varchar(20) NOT NULL DEFAULT '',
  TOriAmount_ double NOT NULL DEFAULT 0,
  Status_ int NOT NULL DEFAULT 0,
  PayRemark_ varchar(255) NOT NULL DEFAULT '',
  AppUser_ varchar(20) NOT NULL DEFAULT '',
  AppDate_ datetime NULL,
  UpdateUser_ varchar(20) NOT NULL DEFAULT '',
  UpdateDate_ datetime NULL,
  UNIQUE KEY uk_tranb1h (CorpNo_, TBNo_)
);

CREATE TABLE IF NOT EXISTS OrdH (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  TBNo_ varchar(30) NOT NULL,
  CusCode_ varchar(20) NOT NULL DEFAULT '',
  SalesCode_ varchar(20) NOT NULL DEFAULT '',
  TOriAmount_ double NOT NULL DEFAULT 0,
  OutDate_ datetime NULL,
  Status_ int NOT NULL DEFAULT 0,
  Remark_ varchar(255) NOT NULL DEFAULT '',
  AppUser_ varchar(20) NOT NULL DEFAULT '',
  AppDate_ datetime NULL,
  UpdateUser_ varchar(20) NOT NULL DEFAULT '',
  UpdateDate_ datetime NULL,
  UNIQUE KEY uk_ordh (CorpNo_, TBNo_)
);

CREATE TABLE IF NOT EXISTS PurH (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  TBNo_ varchar(30) NOT NULL,
  TBDate_ date NULL,
  SupCode_ varchar(20) NOT NULL DEFAULT '',
  Currency_ varchar(10) NOT NULL DEFAULT '',
  Amount_ double NOT NULL DEFAULT 0,
  ManageNo_ varchar(30) NOT NULL DEFAULT '',
  PrintTimes_ int NOT NULL DEFAULT 0,
  Status_ int NOT NULL DEFAULT 0,
  Remark_ varchar(255) NOT NULL DEFAULT '',
  AppUser_ varchar(20) NOT NULL DEFAULT '',
  AppDate_ datetime NULL,
  UpdateUser_ varchar(20) NOT NULL DEFAULT '',
  UpdateDate_ datetime NULL,
  UNIQUE KEY uk_purh (CorpNo_, TBNo_)
);

CREATE TABLE IF NOT EXISTS creditlimit_applyh (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  TBNo_ varchar(30) NOT NULL,
  CusCode_ varchar(20) NOT NULL DEFAULT '',
  SalesCode_ varchar(20) NOT NULL DEFAULT '',
  Amount_ double NOT NULL DEFAULT 0,
  Status_ int NOT NULL DEFAULT 0,
  Remark_ varchar(255) NOT NULL DEFAULT '',
  AppUser_ varchar(20) NOT NULL DEFAULT '',
  AppDate_ datetime NULL,
  UpdateUser_ varchar(20) NOT NULL DEFAULT '',
  UpdateDate_ datetime NULL,
  UNIQUE KEY uk_creditlimit_applyh (CorpNo_, TBNo_)
);

-- 料品请购单 (FA), 生产评估单 (PWO), 客诉登记 (KS): status_ 0 draft, 1 effective, 2 sent for approval.
CREATE TABLE IF NOT EXISTS t_tranfa_h (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  corp_no_ varchar(10) NOT NULL,
  tb_no_ varchar(30) NOT NULL,
  dept_code_ varchar(20) NOT NULL DEFAULT '',
  sup_code_ varchar(20) NOT NULL DEFAULT '',
  status_ int NOT NULL DEFAULT 0,
  remark_ varchar(255) NOT NULL DEFAULT '',
  create_user_ varchar(20) NOT NULL DEFAULT '',
  create_time_ datetime NULL,
  update_user_ varchar(20) NOT NULL DEFAULT '',
  update_time_ datetime NULL,
  UNIQUE KEY uk_tranfa_h (corp_no_, tb_no_)
);

CREATE TABLE IF NOT EXISTS t_production_work_order_h (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  corp_no_ varchar(10) NOT NULL,
  tb_no_ varchar(30) NOT NULL,
  tb_date_ date NULL,
  receive_date_ date NULL,
  cus_code_ varchar(20) NOT NULL DEFAULT '',
  status_ int NOT NULL DEFAULT 0,
  remark_ varchar(255) NOT NULL DEFAULT '',
  create_user_ varchar(20) NOT NULL DEFAULT '',
  create_time_ datetime NULL,
  update_user_ varchar(20) NOT NULL DEFAULT '',
  update_time_ datetime NULL,
  UNIQUE KEY uk_production_work_order_h (corp_no_, tb_no_)
);

CREATE TABLE IF NOT EXISTS t_customer_complaint_h (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  corp_no_ varchar(10) NOT NULL,
  tb_no_ varchar(30) NOT NULL,
  part_code_ varchar(30) NOT NULL DEFAULT '',
  lot_no_ varchar(30) NOT NULL DEFAULT '',
  cause_ varchar(255) NOT NULL DEFAULT '',
  status_ int NOT NULL DEFAULT 0,
  remark_ varchar(255) NOT NULL DEFAULT '',
  create_user_ varchar(20) NOT NULL DEFAULT '',
  create_time_ datetime NULL,
  update_user_ varchar(20) NOT NULL DEFAULT '',
  update_time_ datetime NULL,
  UNIQUE KEY uk_customer_complaint_h (corp_no_, tb_no_)
);

-- 进货单变更单 (UA) and 销售单变更单 (UB), with their lines: status_ as TBStatusEnum.
CREATE TABLE IF NOT EXISTS t_trana2_change_h (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  corp_no_ varchar(10) NOT NULL,
  tb_no_ varchar(30) NOT NULL,
  status_ int NOT NULL DEFAULT 0,
  remark_ varchar(255) NOT NULL DEFAULT '',
  create_user_ varchar(20) NOT NULL DEFAULT '',
  create_time_ datetime NULL,
  update_user_ varchar(20) NOT NULL DEFAULT '',
  update_time_ datetime NULL,
  UNIQUE KEY uk_trana2_change_h (corp_no_, tb_no_)
);

CREATE TABLE IF NOT EXISTS t_trana2_change_b (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  corp_no_ varchar(10) NOT NULL,
  tb_no_ varchar(30) NOT NULL,
  it_ int NOT NULL DEFAULT 0,
  src_no_ varchar(30) NOT NULL DEFAULT '',
  src_it_ int NOT NULL DEFAULT 0,
  num_ double NOT NULL DEFAULT 0,
  price_ double NOT NULL DEFAULT 0,
  src_num_ double NOT NULL DEFAULT 0,
  src_price_ double NOT NULL DEFAULT 0,
  UNIQUE KEY uk_trana2_change_b (corp_no_, tb_no_, it_)
);

CREATE TABLE IF NOT EXISTS t_tranb1_change_h (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  corp_no_ varchar(10) NOT NULL,
  tb_no_ varchar(30) NOT NULL,
  status_ int NOT NULL DEFAULT 0,
  remark_ varchar(255) NOT NULL DEFAULT '',
  create_user_ varchar(20) NOT NULL DEFAULT '',
  create_time_ datetime NULL,
  update_user_ varchar(20) NOT NULL DEFAULT '',
  update_time_ datetime NULL,
  UNIQUE KEY uk_tranb1_change_h (corp_no_, tb_no_)
);

CREATE TABLE IF NOT EXISTS t_tranb1_change_b (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  corp_no_ varchar(10) NOT NULL,
  tb_no_ varchar(30) NOT NULL,
  it_ int NOT NULL DEFAULT 0,
  src_no_ varchar(30) NOT NULL DEFAULT '',
  src_it_ int NOT NULL DEFAULT 0,
  num_ double NOT NULL DEFAULT 0,
  price_ double NOT NULL DEFAULT 0,
  src_num_ double NOT NULL DEFAULT 0,
  src_price_ double NOT NULL DEFAULT 0,
  UNIQUE KEY uk_tranb1_change_b (corp_no_, tb_no_, it_)
);

-- 线路报价变更单 (PN): status_ 0 草稿, 1 生效, 2 审核中; price_change_type_ 0 调价, 1 底价.
CREATE TABLE IF NOT EXISTS t_price_adjust_notice (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  corp_no_ varchar(10) NOT NULL,
  tb_no_ varchar(30) NOT NULL,
  price_change_type_ int NOT NULL DEFAULT 0,
  status_ int NOT NULL DEFAULT 0,
  remark_ varchar(255) NOT NULL DEFAULT '',
  create_user_ varchar(20) NOT NULL DEFAULT '',
  create_time_ datetime NULL,
  update_user_ varchar(20) NOT NULL DEFAULT '',
  update_time_ datetime NULL,
  UNIQUE KEY uk_price_adjust_notice (corp_no_, tb_no_)
);

-- 运输报价单 (TQ): status_ 0 draft, 1 effective, 2 sent for approval, 3 rejected.
CREATE TABLE IF NOT EXISTS p_transport_quote_h (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  corp_no_ varchar(10) NOT NULL,
  tb_no_ varchar(30) NOT NULL,
  cus_code_ varchar(20) NOT NULL DEFAULT '',
  status_ int NOT NULL DEFAULT 0,
  remark_ varchar(255) NOT NULL DEFAULT '',
  create_user_ varchar(20) NOT NULL DEFAULT '',
  create_time_ datetime NULL,
  update_user_ varchar(20) NOT NULL DEFAULT '',
  update_time_ datetime NULL,
  UNIQUE KEY uk_p_transport_quote_h (corp_no_, tb_no_)
);


-- ===== finance bills =====

-- The bills' heads as their modules leave them on sending them for approval (Status_ 2 已送签);
-- the last pass sets Status_ 1 (已生效); a rejection puts it back to 0 (WorkFlowBU leaves it).

-- 付款单 (AP)
CREATE TABLE IF NOT EXISTS APCashH (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  TBNo_ varchar(30) NOT NULL,
  ObjName_ varchar(50) NOT NULL DEFAULT '',
  Subject_ varchar(100) NOT NULL DEFAULT '',
  OriAmount_ double NOT NULL DEFAULT 0,
  Status_ int NOT NULL DEFAULT 0,
  Remark_ varchar(255) NOT NULL DEFAULT '',
  AppUser_ varchar(20) NOT NULL DEFAULT '',
  UpdateUser_ varchar(20) NOT NULL DEFAULT '',
  UpdateDate_ datetime NULL,
  UNIQUE KEY uk_apcashh (CorpNo_, TBNo_)
);

-- 收款单 (AR) and its lines
CREATE TABLE IF NOT EXISTS ARCashH (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  TBNo_ varchar(30) NOT NULL,
  ObjCode_ varchar(20) NOT NULL DEFAULT '',
  BankName_ varchar(50) NOT NULL DEFAULT '',
  OriAmount_ double NOT NULL DEFAULT 0,
  Status_ int NOT NULL DEFAULT 0,
  Remark_ varchar(255) NOT NULL DEFAULT '',
  AppUser_ varchar(20) NOT NULL DEFAULT '',
  UpdateUser_ varchar(20) NOT NULL DEFAULT '',
  UpdateDate_ datetime NULL,
  UNIQUE KEY uk_arcashh (CorpNo_, TBNo_)
);

CREATE TABLE IF NOT EXISTS ARCashB (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  TBNo_ varchar(30) NOT NULL,
  It_ int NOT NULL DEFAULT 0,
  Subject_ varchar(100) NOT NULL DEFAULT '',
  UNIQUE KEY uk_arcashb (CorpNo_, TBNo_, It_)
);

-- 物品领用单 (BU): HCode_ the applicant, TransferCode_ the vehicle
CREATE TABLE IF NOT EXISTS t_charge_office_supply_h (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  TBNo_ varchar(30) NOT NULL,
  TBDate_ date NULL,
  HCode_ varchar(20) NOT NULL DEFAULT '',
  TransferCode_ varchar(20) NOT NULL DEFAULT '',
  DeptCode_ varchar(20) NOT NULL DEFAULT '',
  Status_ int NOT NULL DEFAULT 0,
  remark_ varchar(255) NOT NULL DEFAULT '',
  AppUser_ varchar(20) NOT NULL DEFAULT '',
  UpdateUser_ varchar(20) NOT NULL DEFAULT '',
  UpdateDate_ datetime NULL,
  UNIQUE KEY uk_t_charge_office_supply_h (CorpNo_, TBNo_)
);

-- 应付对账单 (CP)
CREATE TABLE IF NOT EXISTS CPBillH (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  TBNo_ varchar(30) NOT NULL,
  SupCode_ varchar(20) NOT NULL DEFAULT '',
  Amount_ double NOT NULL DEFAULT 0,
  Status_ int NOT NULL DEFAULT 0,
  Remark_ varchar(255) NOT NULL DEFAULT '',
  AppUser_ varchar(20) NOT NULL DEFAULT '',
  UpdateUser_ varchar(20) NOT NULL DEFAULT '',
  UpdateDate_ datetime NULL,
  UNIQUE KEY uk_cpbillh (CorpNo_, TBNo_)
);

-- 应收对账单 (CR)
CREATE TABLE IF NOT EXISTS CRBillH (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  TBNo_ varchar(30) NOT NULL,
  CusCode_ varchar(20) NOT NULL DEFAULT '',
  Amount_ double NOT NULL DEFAULT 0,
  Status_ int NOT NULL DEFAULT 0,
  Remark_ varchar(255) NOT NULL DEFAULT '',
  AppUser_ varchar(20) NOT NULL DEFAULT '',
  UpdateUser_ varchar(20) NOT NULL DEFAULT '',
  UpdateDate_ datetime NULL,
  UNIQUE KEY uk_crbillh (CorpNo_, TBNo_)
);

-- 费用报销单 (ER)
CREATE TABLE IF NOT EXISTS t_charge_reimbursed_h (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  TBNo_ varchar(30) NOT NULL,
  HCode_ varchar(20) NOT NULL DEFAULT '',
  DeptCode_ varchar(20) NOT NULL DEFAULT '',
  Amount_ double NOT NULL DEFAULT 0,
  TaxAmount_ double NOT NULL DEFAULT 0,
  Status_ int NOT NULL DEFAULT 0,
  Remark_ varchar(255) NOT NULL DEFAULT '',
  AppUser_ varchar(20) NOT NULL DEFAULT '',
  UpdateUser_ varchar(20) NOT NULL DEFAULT '',
  UpdateDate_ datetime NULL,
  UNIQUE KEY uk_t_charge_reimbursed_h (CorpNo_, TBNo_)
);

-- 资产请购单 (FB)
CREATE TABLE IF NOT EXISTS ware_fbh (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  TBNo_ varchar(30) NOT NULL,
  DeptCode_ varchar(20) NOT NULL DEFAULT '',
  UserCode_ varchar(20) NOT NULL DEFAULT '',
  SupName_ varchar(50) NOT NULL DEFAULT '',
  TOriAmount_ double NOT NULL DEFAULT 0,
  Status_ int NOT NULL DEFAULT 0,
  Remark_ varchar(255) NOT NULL DEFAULT '',
  AppUser_ varchar(20) NOT NULL DEFAULT '',
  UpdateUser_ varchar(20) NOT NULL DEFAULT '',
  UpdateDate_ datetime NULL,
  UNIQUE KEY uk_ware_fbh (CorpNo_, TBNo_)
);

-- 费用单 (FY), 应收增加单 (RA), 应收减少单 (RB), 应付增加单 (PA), 应付减少单 (PB): DeptCode_ the
-- object (customer, supplier or department), and the lines
CREATE TABLE IF NOT EXISTS APDeptH (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  TBNo_ varchar(30) NOT NULL,
  DeptCode_ varchar(20) NOT NULL DEFAULT '',
  AccCode_ varchar(20) NOT NULL DEFAULT '',
  OriAmount_ double NOT NULL DEFAULT 0,
  Status_ int NOT NULL DEFAULT 0,
  Remark_ varchar(255) NOT NULL DEFAULT '',
  Description_ varchar(255) NOT NULL DEFAULT '',
  AppUser_ varchar(20) NOT NULL DEFAULT '',
  UpdateUser_ varchar(20) NOT NULL DEFAULT '',
  UpdateDate_ datetime NULL,
  UNIQUE KEY uk_apdepth (CorpNo_, TBNo_)
);

CREATE TABLE IF NOT EXISTS APDeptB (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  TBNo_ varchar(30) NOT NULL,
  It_ int NOT NULL DEFAULT 0,
  Subject_ varchar(100) NOT NULL DEFAULT '',
  UNIQUE KEY uk_apdeptb (CorpNo_, TBNo_, It_)
);

-- 发票 (IV): TB_ VP a purchase invoice (进项), another a sales invoice (销项)
CREATE TABLE IF NOT EXISTS t_invoice_h (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  TBNo_ varchar(30) NOT NULL,
  TB_ varchar(10) NOT NULL DEFAULT '',
  ObjName_ varchar(50) NOT NULL DEFAULT '',
  Amount_ double NOT NULL DEFAULT 0,
  Tax_ double NOT NULL DEFAULT 0,
  Status_ int NOT NULL DEFAULT 0,
  PayRemark_ varchar(255) NOT NULL DEFAULT '',
  AppUser_ varchar(20) NOT NULL DEFAULT '',
  UpdateUser_ varchar(20) NOT NULL DEFAULT '',
  UpdateDate_ datetime NULL,
  UNIQUE KEY uk_t_invoice_h (CorpNo_, TBNo_)
);

-- 付款申请单 (PF)
CREATE TABLE IF NOT EXISTS APCashApplyH (
  UID_ bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  TBNo_ varchar(30) NOT NULL,
  ObjName_ varchar(50) NOT NULL DEFAULT '',
  Subject_ varchar(100) NOT NULL DEFAULT '',
  OriAmount_ double NOT NULL DEFAULT 0,
  Status_ int NOT NULL DEFAULT 0,
  Remark_ varchar(255) NOT NULL DEFAULT '',
  AppUser_ varchar(20) NOT NULL DEFAULT '',
  UpdateUser_ varchar(20) NOT NULL DEFAULT '',
  UpdateDate_ datetime NULL,
  UNIQUE KEY uk_apcashapplyh (CorpNo_, TBNo_)
);


-- ===== approval pages =====

