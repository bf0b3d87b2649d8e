#!/usr/bin/env bash
# Makes src/main/assets/junks.7z (junks.db, JunkDbHelper's rules) from src/main/assets/junks.sql.
# Needs python3 and 7z (Debian: apt-get install -y p7zip-full).
set -euo pipefail
A=src/main/assets T=$(mktemp -d)
python3 -c 'import sqlite3,sys; c=sqlite3.connect(sys.argv[1]); c.executescript(open(sys.argv[2]).read()); c.commit()' \
  "$T/junks.db" "$A/junks.sql"
rm -f "$A/junks.7z"
(cd "$T" && 7z a -bd -t7z -mx=9 junks.7z junks.db >/dev/null)
mv "$T/junks.7z" "$A/junks.7z" && rm -rf "$T"
