/*
 * Checks how futures chain, deliver results and errors, combine and abort, by logging each step
 * into one list and comparing it with the expected order. Manual is a future the test completes or
 * fails by hand; plusOne is a derivative that adds one to its past result; logResult is a consumer
 * that logs what it receives. The unhandled exception handler is swapped for one that logs, and it
 * is put back after each test.
 */
package arc.mf.client.future;

import static org.junit.jupiter.api.Assertions.assertEquals;

import arc.mf.client.util.UnhandledException;
import arc.mf.client.util.UnhandledExceptionHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FutureTest {

	/**
	 * Shared by every helper, so each test's expected list is the full order of events.
	 */
	private final List<String> log = new ArrayList<>();

	/** Completed by the test; its work only records that it started. */
	class Manual<T> extends Future<T> {
		final String name;

		Manual(String name) {
			this.name = name;
		}

		@Override
		protected void doFutureWork() {
			log.add("go " + name);
		}

		/**
		 * Exposes setResult so the test decides when the future completes.
		 */
		void complete(T v) {
			setResult(v);
		}

		void fail(Throwable t) {
			setError(t);
		}
	}

	FutureResult<Object> logResult(String tag) {
		return new FutureResult<Object>() {
			@Override
			public void result(Object r) {
				log.add(tag + " " + r);
			}
		};
	}

	DerivativeFuture<Integer, Integer> plusOne() {
		return new DerivativeFuture<Integer, Integer>() {
			@Override
			protected void doFutureWork() {
				// past() is the future this derivative was chained onto, read here only after that
				// future has its result.
				log.add("derive " + past().result());
				setResult(past().result() + 1);
			}
		};
	}

	private UnhandledExceptionHandler _was;

	@BeforeEach
	void catchUnhandled() throws Exception {
		// The current handler is read from the private static field _h by reflection, so reset can
		// put it back.
		java.lang.reflect.Field h = UnhandledException.class.getDeclaredField("_h");
		h.setAccessible(true);
		_was = (UnhandledExceptionHandler) h.get(null);
		UnhandledException.setUnhandledExceptionHandler(new UnhandledExceptionHandler() {
			@Override
			public void report(String context, Throwable t) {
				log.add("unhandled " + t.getMessage());
			}
		});
	}

	@AfterEach
	void reset() {
		UnhandledException.setUnhandledExceptionHandler(_was);
	}

	@Test
	void chainWaitsForItsPastAndDeliversInOrder() {
		Manual<Integer> src = new Manual<>("src");
		// Before src completes, only its own work has run; the derivatives and consumers wait.
		Future<Integer> d = src.then(plusOne()).then(plusOne());
		d.then(logResult("first"));
		d.then(logResult("second"));
		assertEquals(List.of("go src"), log);
		// Completing src runs both derivatives (on 1, then on 2) and delivers 3 to the consumers
		// in the order they were added.
		src.complete(1);
		// A consumer added after completion gets the result at once.
		d.then(logResult("late"));
		assertEquals(List.of("go src", "derive 1", "derive 2", "first 3", "second 3", "late 3"), log);
		// A second completion is ignored, and no entry is added.
		src.complete(7);
		assertEquals(6, log.size());
	}

	@Test
	void errorSkipsDerivativesAndIsReportedOnlyWhenNobodyHandlesIt() {
		Manual<Integer> a = new Manual<>("a");
		// plusOne is skipped when its past fails, so no derive line appears.
		a.then(plusOne()).then(new FutureResultOrError<Integer>() {
			@Override
			public void result(Integer r) {
				log.add("result " + r);
			}

			@Override
			public boolean error(Throwable t) {
				log.add("handled " + t.getMessage());
				// Returning true marks the error as handled, so it is not reported.
				return true;
			}
		});
		a.fail(new Exception("boom"));
		Manual<Integer> b = new Manual<>("b");
		// AnyFutureResult runs any on failure but does not handle the error, so bang still reaches
		// the unhandled handler.
		b.then(plusOne()).then(new AnyFutureResult<Integer>() {
			@Override
			protected void any() {
				log.add("any");
			}
		});
		b.fail(new Exception("bang"));
		assertEquals(List.of("go a", "handled boom", "go b", "any", "unhandled bang"), log);
	}

	@Test
	void rendezvousKeepsOrderAndFailsOnFirstError() {
		Manual<Integer> a = new Manual<>("a");
		Manual<Integer> b = new Manual<>("b");
		// Both inputs start together, and the results come in list order, [1, 2], though b
		// completes first.
		Future.rendezvous(List.of(a, b)).then(new DerivativeFuture<CombinedFuture<Integer>, List<Integer>>() {
			@Override
			protected void doFutureWork() {
				setResult(past().result().results());
			}
		}).then(logResult("all"));
		b.complete(2);
		a.complete(1);
		Manual<Integer> c = new Manual<>("c");
		Manual<Integer> e = new Manual<>("e");
		Future.rendezvous(List.of(c, e)).then(logResult("never"));
		// e's failure fails the rendezvous: never is not logged, c completing afterwards changes
		// nothing, and the error is reported as unhandled.
		e.fail(new Exception("e failed"));
		c.complete(3);
		assertEquals(List.of("go a", "go b", "all [1, 2]", "go c", "go e", "unhandled e failed"), log);
	}

	@Test
	@SuppressWarnings("unchecked")
	void sequenceStartsEachAfterThePreviousAndAbortSilencesConsumers() throws Throwable {
		Manual<Integer> a = new Manual<>("a");
		Manual<Integer> b = new Manual<>("b");
		Future.sequence(List.of(a, b)).then(logResult("done"));
		// sequence starts only the first future; b starts after a completes.
		assertEquals(List.of("go a"), log);
		a.complete(1);
		b.complete(2);
		AbortableFuture<Integer> f = new AbortableFuture<Integer>() {
			@Override
			protected void doFutureWork() {
			}

			@Override
			protected void doAbortFutureWork(FutureAbortListener l) {
				l.aborted(FutureAbortListener.Outcome.ABORTED, null);
			}
		};
		f.then(logResult("aborted?"));
		// abort runs doAbortFutureWork, whose listener reports ABORTED; the setResult that follows
		// reaches no consumer.
		f.abort((o, t) -> log.add(o.name()));
		f.setResult(5);
		assertEquals(List.of("go a", "go b", "done null", "ABORTED"), log);
	}
}
