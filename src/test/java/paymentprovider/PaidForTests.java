package paymentprovider;

/** Test code only: makes the payment provider stand-in answer paid, which nothing in the program can do. */
public final class PaidForTests {

	private PaidForTests() {
	}

	public static void setAnswerPaid(boolean paid) {
		PaymentProvider.answerPaid = paid;
	}
}
