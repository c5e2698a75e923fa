-- Schema of a centre's passport database, opened at
-- /storage/emulated/0/DradeTixApp/Databases/StudentPassport/<centreid>.db3
-- Make an empty one with: sqlite3 <centreid>.db3 < StudentPassport.sql

CREATE TABLE CandidatePix (
    id INTEGER,
    Pix BLOB
);
