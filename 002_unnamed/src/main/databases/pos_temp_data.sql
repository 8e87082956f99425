-- pos_temp data: no external data
DO 0;
