-- Sample data of the shipped client zwkj (client id 1): one enterprise, one platform, two vehicles.
USE zw_platform;
INSERT IGNORE INTO `oauth-center`.oauth_client_details (id, client_id) VALUES (1, 'zwkj');
INSERT IGNORE INTO organization_info (id, name, organization_zone, industry_category_id, industry_category, client_info_id)
  VALUES (1, '示例企业', '110105', '011', '道路运输', 1);
INSERT IGNORE INTO group_info (id, name, client_info_id) VALUES (1, '示例分组', 1);
INSERT IGNORE INTO access_platform_info (platform_id, name, create_time, client_info_id) VALUES (1, '示例平台', '2024-01-01 00:00:00', 1);
INSERT IGNORE INTO monitor_info (monitor_id, monitor_name, organization_id, group_ids, vehicle_type, plate_color,
  industry_category_id, industry_category, platform_id, client_info_id)
  VALUES (1001, '京A00001', 1, '1', 1, 2, '011', '道路运输', 1, 1), (1002, '京A00002', 1, '1', 2, 1, '011', '道路运输', 1, 1);
INSERT IGNORE INTO alarm_risk_param (alarm_type, risk_type, client_info_id) VALUES (1, 1, 1);
