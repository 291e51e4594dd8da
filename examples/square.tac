VAR x
VAR r
ASSIGN 7 x
APARAM x
CALL square
ASSIGN square r
APARAM r
CALL WriteLn
RETURN

square:
FPARAM n
MULT n n square
RETURN
