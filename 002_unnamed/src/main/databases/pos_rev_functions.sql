-- pos_rev functions, split on the triple semicolon: seq_next_val(table) returns the next ID and sets @last_sequence_insert_id
DROP FUNCTION IF EXISTS `seq_next_val`;;;
CREATE FUNCTION `seq_next_val`(`seq_name` VARCHAR(64)) RETURNS INT DETERMINISTIC MODIFIES SQL DATA
BEGIN
INSERT INTO `sequence_data` (`Name`,`Val`) VALUES (`seq_name`,1) ON DUPLICATE KEY UPDATE `Val`=`Val`+1;
SELECT `Val` INTO @last_sequence_insert_id FROM `sequence_data` WHERE `Name`=`seq_name`;
RETURN @last_sequence_insert_id;
END;;;
