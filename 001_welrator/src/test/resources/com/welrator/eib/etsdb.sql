-- A small ETS2/3-like project database for the Sybase import test: two projects, the topology
-- (areas, lines, devices; each address is the part of its level) and the group addresses (main,
-- middle and sub groups; sub_group_eib_type is the raw EIB type, main * 1000 + sub, or null).
CREATE TABLE project (project_id INT PRIMARY KEY, project_name VARCHAR(100), project_description VARCHAR(255));
CREATE TABLE area (area_id INT PRIMARY KEY, project_id INT, area_name VARCHAR(100), area_description VARCHAR(255), area_address INT);
CREATE TABLE line (line_id INT PRIMARY KEY, area_id INT, line_name VARCHAR(100), line_description VARCHAR(255), line_address INT);
CREATE TABLE device (device_id INT PRIMARY KEY, line_id INT, device_name VARCHAR(100), device_description VARCHAR(255), device_address INT);
CREATE TABLE main_group (main_group_id INT PRIMARY KEY, project_id INT, main_group_name VARCHAR(100), main_group_description VARCHAR(255), main_group_address INT);
CREATE TABLE middle_group (middle_group_id INT PRIMARY KEY, main_group_id INT, middle_group_name VARCHAR(100), middle_group_description VARCHAR(255), middle_group_address INT);
CREATE TABLE sub_group (sub_group_id INT PRIMARY KEY, middle_group_id INT, sub_group_name VARCHAR(100), sub_group_description VARCHAR(255), sub_group_address INT, sub_group_eib_type INT);

INSERT INTO project VALUES (1, 'House', 'Family house'), (2, 'Office', NULL);
INSERT INTO area VALUES (1, 1, 'Ground floor', NULL, 1), (2, 2, 'Office area', NULL, 1);
INSERT INTO line VALUES (1, 1, 'Lighting', NULL, 1);
INSERT INTO device VALUES (1, 1, 'Switch actuator', 'Kitchen', 1), (2, 1, 'Push button', NULL, 2);
INSERT INTO main_group VALUES (1, 1, 'Lights', NULL, 1), (2, 2, 'Office lights', NULL, 1);
INSERT INTO middle_group VALUES (1, 1, 'Kitchen', NULL, 1);
INSERT INTO sub_group VALUES (1, 1, 'Kitchen light', NULL, 1, 1001), (2, 1, 'Kitchen dimmer', 'Value', 2, 5001);
