-- Schema of the exam database the app opens at
-- /storage/emulated/0/DradeTixApp/Databases/WaecGhBio.db3
-- Make an empty one with: sqlite3 WaecGhBio.db3 < WaecGhBio.sql

CREATE TABLE centre (
    CentreID INTEGER PRIMARY KEY,
    Description TEXT,
    CentreCode INTEGER,
    RegionID INTEGER
);

CREATE TABLE examhall (
    Code TEXT,
    Examhall TEXT
);

CREATE TABLE paper (
    Code TEXT,
    Paper TEXT
);

-- Which candidate (id) sits which paper in which hall.
CREATE TABLE AdmissionNotice (
    id INTEGER,
    Hallcode TEXT,
    Papercode TEXT
);

CREATE TABLE FLTCandidateFingers (
    CandidateID INTEGER,
    LeftFingerPrint BLOB,
    RightFingerPrint BLOB
);

CREATE TABLE candidate (
    CandidateID INTEGER PRIMARY KEY,
    CandidateName TEXT,
    IndexNo TEXT,
    Gender TEXT,
    DateOfBirth TEXT,
    centreid INTEGER,
    Subject1 TEXT,
    Subject2 TEXT,
    Subject3 TEXT,
    Subject4 TEXT,
    Subject5 TEXT,
    Subject6 TEXT,
    Subject7 TEXT,
    Subject8 TEXT,
    Subject9 TEXT,
    Passport TEXT
);

CREATE TABLE offence (
    code TEXT,
    name TEXT
);

CREATE TABLE AttendanceRecord (
    Id INTEGER PRIMARY KEY,
    ExamNumber TEXT,
    CandidateName TEXT,
    SubjectCode TEXT,
    PaperCode TEXT,
    CenterCode TEXT,
    ExamYear TEXT,
    DateTime TEXT,
    CountryId TEXT,
    ExamType TEXT,
    SyncStatus TEXT DEFAULT '0',
    SyncDate TEXT
);

-- SyncStatus is the flag of the menu and splash uploads, SynchStatus the one of AutoSyncService.
CREATE TABLE MalpracticeRecord (
    Id INTEGER PRIMARY KEY,
    ExamNumber TEXT,
    CandidateName TEXT,
    Invigilator TEXT,
    SubjectCode TEXT,
    PaperCode TEXT,
    ExamYear TEXT,
    OffenceCode TEXT,
    OffenceDetails TEXT,
    DateTime TEXT,
    CountryId TEXT,
    ExamType TEXT,
    SyncStatus TEXT DEFAULT '0',
    SyncDate TEXT,
    SynchStatus INTEGER DEFAULT 0,
    SynchDate TEXT
);

-- One row per captured image; the image is <Malpractice folder>/<Id>.jpg.
CREATE TABLE MalpracticeRecordImage (
    Id INTEGER PRIMARY KEY,
    MalpracticeRecordId INTEGER,
    SynchStatus INTEGER DEFAULT 0,
    SynchDate TEXT
);

-- The captured images as AutoSyncService reads and flags them.
CREATE VIEW MalpracticeImages AS
    SELECT Id, MalpracticeRecordId AS MalpracticeId, Id || '.jpg' AS Filename, SynchStatus, SynchDate
    FROM MalpracticeRecordImage;

CREATE TRIGGER MalpracticeImagesSync INSTEAD OF UPDATE ON MalpracticeImages
BEGIN
    UPDATE MalpracticeRecordImage SET SynchStatus = NEW.SynchStatus, SynchDate = NEW.SynchDate
    WHERE Id = OLD.Id;
END;

-- Malpractice reports of the older form, uploaded by AttendanceExportService.
CREATE TABLE Malpractice (
    Examno TEXT,
    Invigilator TEXT,
    Detail TEXT,
    Offence TEXT,
    EvidencePixUrl TEXT,
    Centercode TEXT,
    IsSync INTEGER DEFAULT 0,
    Loggeddate TEXT,
    InvigilatorType TEXT,
    OtherEvidence TEXT
);

-- Row 1 describes this database.
CREATE TABLE DeviceTracker (
    DeviceId TEXT,
    IsDbAvail INTEGER,
    IsAppInstalled INTEGER,
    AppInstalledDate TEXT,
    DbAvailDate TEXT,
    Client TEXT,
    Version TEXT,
    SerialNumber TEXT,
    DbVersion TEXT
);

-- Holds its one row: the date of the last AutoSyncService upload.
CREATE TABLE LastSynchDate (
    SyncDate TEXT
);
INSERT INTO LastSynchDate (SyncDate) VALUES ('2000-01-01 00:00:00');
