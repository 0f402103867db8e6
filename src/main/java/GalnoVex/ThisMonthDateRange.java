/*
 * Gives the bounds of the current calendar month as DATETIME nodes. getLeft is midnight on the 1st
 * of this month and getRight is midnight on the 1st of next month. Both are computed from the
 * clock at call time and formatted by the owner's dialect.
 */
package GalnoVex;

class ThisMonthDateRange extends AbstractSegment {
   public ThisMonthDateRange(ParseTreeBuilder owner) {
      super(owner);
   }

   @Override
   public String getName() {
      return "THIS_MONTH";
   }

   @Override
   public ParseNode getLeft() {
      DateTimeValue now = new DateTimeValue();
      DateTimeValue startDate = new DateTimeValue(now.getYear(), now.getMonth(), 1, 0, 0, 0);
      return new ParseNode(ValueType.DATETIME, this.owner.getDialect().formatDateTime(startDate));
   }

   @Override
   public ParseNode getRight() {
      DateTimeValue nextMonth = new DateTimeValue();
      nextMonth.addMonths(1);
      DateTimeValue endDate = new DateTimeValue(nextMonth.getYear(), nextMonth.getMonth(), 1, 0, 0, 0);
      return new ParseNode(ValueType.DATETIME, this.owner.getDialect().formatDateTime(endDate));
   }
}
