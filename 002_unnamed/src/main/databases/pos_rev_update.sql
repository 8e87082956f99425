-- pos_rev update: nothing to change up to this version
DO 0;
