-- The junk rules read by JunkDbHelper; scripts/junks.sh turns this file into junks.7z (junks.db inside).
-- Paths are relative to the external storage root. In app_cache, @1, @2 and @3 stand for
-- /Android/data/<pkg>/cache, /files and /; with has_reg=1 a path segment "<<<regex" matches child names.
PRAGMA user_version = 1;
CREATE TABLE app_cache(id INTEGER PRIMARY KEY,app_name TEXT,pkg_name TEXT,has_reg INTEGER,app_cache_path TEXT);
CREATE TABLE residual_junks(id INTEGER PRIMARY KEY,app_name TEXT,pkg_names TEXT,residual_junk_path TEXT);
CREATE TABLE ad_cache(id INTEGER PRIMARY KEY,ad_name TEXT,ad_path TEXT);
CREATE TABLE apk(id INTEGER PRIMARY KEY,apk_path TEXT);

INSERT INTO app_cache(app_name,pkg_name,has_reg,app_cache_path) VALUES
  ('WhatsApp','com.whatsapp',0,'["/WhatsApp/.Shared","/WhatsApp/.trash"]'),
  ('Facebook','com.facebook.katana',0,'["@2/image_cache","@2/video_cache"]'),
  ('Instagram','com.instagram.android',0,'["@2/pending_media"]'),
  ('WeChat','com.tencent.mm',1,'["/tencent/MicroMsg/<<<[0-9a-f]{32}/sns","/tencent/MicroMsg/<<<[0-9a-f]{32}/image2"]'),
  ('UC Browser','com.UCMobile.intl',0,'["/UCDownloads/cache"]');

INSERT INTO residual_junks(app_name,pkg_names,residual_junk_path) VALUES
  ('WhatsApp','["com.whatsapp"]','/WhatsApp'),
  ('WeChat','["com.tencent.mm"]','/tencent/MicroMsg'),
  ('UC Browser','["com.UCMobile.intl","com.UCMobile"]','/UCDownloads'),
  ('Shareit','["com.lenovo.anyshare.gps"]','/SHAREit');

INSERT INTO ad_cache(ad_name,ad_path) VALUES
  ('Ad cache','/.adcache'),
  ('Ad images','/.ad_images'),
  ('Ad videos','/.advideo');

INSERT INTO apk(apk_path) VALUES
  ('/Download'),
  ('/Bluetooth'),
  ('/UCDownloads'),
  ('/SHAREit/apps');
