-- Sample timetable for a small made-up network; it is not real data.
-- Remake the asset with: rm -f src/main/assets/db.mp3 && sqlite3 src/main/assets/db.mp3 < data/db.sql
-- Times are seconds since midnight, dates yyyyMMdd.
CREATE TABLE version_table(component TEXT, version TEXT);
INSERT INTO version_table VALUES ('db', '1');

CREATE TABLE stops(stop_id TEXT PRIMARY KEY, stop_name TEXT);
INSERT INTO stops VALUES ('A', 'Alder'), ('B', 'Birch'), ('C', 'Cedar'), ('D', 'Dogwood'),
  ('E', 'Elm'), ('F', 'Fir'), ('G', 'Grove');

CREATE TABLE routes(route_id TEXT PRIMARY KEY, route_long_name TEXT);
INSERT INTO routes VALUES ('AL', 'Alder Line'), ('CL', 'Cedar Line'), ('DL', 'Dogwood Line'),
  ('FS', 'Fir Shuttle');

-- DAILY runs every day; WKDY Monday to Friday; WKND Saturday and Sunday; EXTRA only on the
-- dates that calendar_dates adds.
CREATE TABLE calendar(service_id TEXT, monday INTEGER, tuesday INTEGER, wednesday INTEGER,
  thursday INTEGER, friday INTEGER, saturday INTEGER, sunday INTEGER, start_date TEXT, end_date TEXT);
INSERT INTO calendar VALUES
  ('DAILY', 1, 1, 1, 1, 1, 1, 1, '20000101', '20991231'),
  ('WKDY', 1, 1, 1, 1, 1, 0, 0, '20000101', '20991231'),
  ('WKND', 0, 0, 0, 0, 0, 1, 1, '20000101', '20991231'),
  ('EXTRA', 0, 0, 0, 0, 0, 0, 0, '20000101', '20991231');

-- On Thursday 1 January 2026 the weekday shuttle is replaced by the extra one.
CREATE TABLE calendar_dates(service_id TEXT, date TEXT, exception_type INTEGER);
INSERT INTO calendar_dates VALUES ('EXTRA', '20260101', 1), ('WKDY', '20260101', 2);

CREATE TABLE trips(trip_id TEXT PRIMARY KEY, route_id TEXT, service_id TEXT);
INSERT INTO trips VALUES ('A1', 'AL', 'DAILY'), ('A2', 'AL', 'DAILY'),
  ('C1', 'CL', 'DAILY'), ('C2', 'CL', 'DAILY'), ('C3', 'CL', 'DAILY'),
  ('D1', 'DL', 'DAILY'), ('D2', 'DL', 'DAILY'),
  ('F1', 'FS', 'WKDY'), ('F2', 'FS', 'WKND'), ('F3', 'FS', 'EXTRA');

CREATE TABLE stop_times(trip_id TEXT, stop_id TEXT, arrival_time INTEGER, departure_time INTEGER,
  stop_sequence INTEGER);
INSERT INTO stop_times VALUES
  ('A1', 'A', 25200, 25200, 1), ('A1', 'B', 26100, 26100, 2), ('A1', 'C', 27000, 27000, 3),
  ('A2', 'A', 43200, 43200, 1), ('A2', 'B', 44100, 44100, 2), ('A2', 'C', 45000, 45000, 3),
  ('C1', 'C', 27000, 27000, 1), ('C1', 'D', 28800, 28800, 2),
  ('C2', 'C', 27600, 27600, 1), ('C2', 'D', 29400, 29400, 2),
  ('C3', 'C', 45600, 45600, 1), ('C3', 'D', 47400, 47400, 2),
  ('D1', 'D', 30000, 30000, 1), ('D1', 'E', 31800, 31800, 2),
  ('D2', 'D', 48000, 48000, 1), ('D2', 'E', 49800, 49800, 2),
  ('F1', 'B', 29400, 29400, 1), ('F1', 'F', 30600, 30600, 2),
  ('F2', 'B', 33000, 33000, 1), ('F2', 'F', 34200, 34200, 2),
  ('F3', 'B', 31200, 31200, 1), ('F3', 'F', 32400, 32400, 2);

-- Each ordered pair of stops that one trip serves, with the fewest stops between them.
CREATE TABLE destinations(begin_stop_id TEXT, end_stop_id TEXT, stop_count INTEGER);
INSERT INTO destinations
  SELECT a.stop_id, b.stop_id, MIN(b.stop_sequence - a.stop_sequence)
  FROM stop_times a INNER JOIN stop_times b ON a.trip_id = b.trip_id AND b.stop_sequence > a.stop_sequence
  GROUP BY a.stop_id, b.stop_id;
