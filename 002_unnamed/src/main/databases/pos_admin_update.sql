-- pos_admin update: nothing to change for this version (pos_admin.sql rebuilds the catalogue)
DO 0;
