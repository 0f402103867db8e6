package GalnoVex;

/**
 * Range from midnight on the first of this month to midnight on the first of next month. For
 * example, on 15 March it spans 1 March 00:00 to 1 April 00:00.
 */
class ThisMonthDateRange extends AbstractSegment {
   public ThisMonthDateRange(QueryContext owner) {
      super(owner);
   }

   @Override
   public String getName() {
      return "THIS_MONTH";
   }

   @Override
   public TypedValue getLeft() {
      DateTime date1 = new DateTime();
      DateTime startDate = new DateTime(date1.getYear(), date1.getMonth(), 1, 0, 0, 0);
      return new TypedValue(ValueType.DATETIME, this.owner.getDialect().formatDateTime(startDate));
   }

   @Override
   public TypedValue getRight() {
      DateTime date1 = new DateTime();
      date1.addMonths(1);
      DateTime startDate = new DateTime(date1.getYear(), date1.getMonth(), 1, 0, 0, 0);
      return new TypedValue(ValueType.DATETIME, this.owner.getDialect().formatDateTime(startDate));
   }
}
