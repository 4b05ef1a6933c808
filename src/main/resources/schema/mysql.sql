-- MySQL (MariaDB) schema of the tables the statistics sources read.
CREATE DATABASE IF NOT EXISTS zw_platform DEFAULT CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS `oauth-center` DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'zw'@'127.0.0.1' IDENTIFIED BY 'zw123';
GRANT ALL PRIVILEGES ON *.* TO 'zw'@'127.0.0.1';

CREATE TABLE IF NOT EXISTS `oauth-center`.oauth_client_details (
  id BIGINT PRIMARY KEY,
  client_id VARCHAR(64) NOT NULL
);

USE zw_platform;

CREATE TABLE IF NOT EXISTS organization_info (
  id BIGINT PRIMARY KEY,
  name VARCHAR(64),
  organization_zone VARCHAR(6),
  industry_category_id VARCHAR(3),
  industry_category VARCHAR(64),
  flag INT DEFAULT 1,
  client_info_id BIGINT
);

CREATE TABLE IF NOT EXISTS group_info (
  id BIGINT PRIMARY KEY,
  name VARCHAR(64),
  flag INT DEFAULT 1,
  client_info_id BIGINT
);

CREATE TABLE IF NOT EXISTS access_platform_info (
  platform_id BIGINT PRIMARY KEY,
  name VARCHAR(64),
  create_time DATETIME,
  client_info_id BIGINT
);

CREATE TABLE IF NOT EXISTS monitor_info (
  monitor_id BIGINT PRIMARY KEY,
  monitor_name VARCHAR(64),
  organization_id BIGINT,
  group_ids VARCHAR(255),
  vehicle_type INT,
  plate_color INT,
  industry_category_id VARCHAR(3),
  industry_category VARCHAR(64),
  platform_id BIGINT,
  create_time DATETIME,
  flag INT DEFAULT 1,
  client_info_id BIGINT
);

CREATE TABLE IF NOT EXISTS alarm_risk_param (
  alarm_type INT,
  risk_type INT,
  client_info_id BIGINT
);
