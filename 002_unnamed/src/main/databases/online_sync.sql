customers,LastUpdate;
suppliers,LastUpdate;
stocks,LastUpdate;
stocks_rawm,LastUpdate;
userannouncements,LastUpdate;
