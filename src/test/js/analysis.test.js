// The script of assets/analysis.html, run as TestAnalysisFragment drives it, against a recording bridge.
const test = require('node:test');
const assert = require('node:assert');
const fs = require('node:fs');
const path = require('node:path');
const vm = require('node:vm');

const html = fs.readFileSync(path.join(__dirname, '../../main/assets/analysis.html'), 'utf8');
const script = html.match(/<script>([\s\S]*)<\/script>/)[1];

function page() {
  const calls = [];
  const bridge = new Proxy({}, { get: (_, name) => (...args) => calls.push([name, ...args]) });
  const question = { innerHTML: '' };
  const ctx = { window: { interface_analysis: bridge }, document: { getElementById: () => question } };
  vm.createContext(ctx);
  vm.runInContext(script, ctx);
  const json = { sections: [
    { name: 'Maths', question_array: [
      { question_id: 11, ques_type: '1', question: 'Two plus two?', options: ['3', '4'] },
      { question_id: 12, ques_type: '1', question: 'Three squared?', options: ['9', '6'] }] },
    { name: 'English', question_array: [{ question_id: 21, ques_type: '1', question: 'Opposite of hot?', passage: 'A text' }] }] };
  // The calls onPageFinished makes, in its order.
  ctx.getMathMLURL('');
  ctx.getJsonWhole(json, false);
  ctx.getSolution({ 11: { soluation: { solution: '2+2=4' } } });
  ctx.getAnsValues('B|B|');
  ctx.getResultantArray('1|2|0|');
  ctx.getCorrectArray('B|A|C|');
  ctx.toggleLanguage(false);
  return { ctx, calls, question, last: (name) => calls.filter((c) => c[0] === name).pop() };
}

test('first question shows the answers, the right answer, the solution and its status', () => {
  const p = page();
  assert.deepStrictEqual(p.last('setQueText'), ['setQueText', 'Question 1 of 3']);
  assert.deepStrictEqual(p.last('setAnsStatusText'), ['setAnsStatusText', 'Correct', '#2E7D32', 1, '11']);
  assert.match(p.question.innerHTML, /Your answer: B/);
  assert.match(p.question.innerHTML, /Correct answer: B/);
  assert.match(p.question.innerHTML, /Solution: 2\+2=4/);
  assert.deepStrictEqual(p.last('enableDisableBackButton'), ['enableDisableBackButton', false]);
});

test('next and back step through the questions across sections', () => {
  const p = page();
  p.ctx.next();
  assert.deepStrictEqual(p.last('setAnsStatusText').slice(1, 2), ['Incorrect']);
  assert.match(p.question.innerHTML, /option wrong">B\. 6/);
  p.ctx.next();
  assert.deepStrictEqual(p.last('saveInDB'), ['saveInDB', 2, 1, 0]);
  assert.deepStrictEqual(p.last('setAnsStatusText').slice(1, 2), ['Not Attempted']);
  assert.match(p.question.innerHTML, /Your answer: Not attempted/);
  assert.deepStrictEqual(p.last('setNextButtonText'), ['setNextButtonText', 'Finish']);
  assert.ok(p.last('showPassageTextField'));
  p.ctx.next();
  assert.ok(p.last('finishInBetween'));
  p.ctx.back();
  assert.deepStrictEqual(p.last('saveInDB'), ['saveInDB', 1, 0, 1]);
});

test('picking a question, tracks and marking as correct', () => {
  const p = page();
  p.ctx.questionView(1, 0);
  assert.deepStrictEqual(p.last('setQueText'), ['setQueText', 'Question 3 of 3']);
  p.ctx.questionTrack(1);
  assert.deepStrictEqual(p.last('openQuestionTrack'), ['openQuestionTrack', 1]);
  p.ctx.showPassage();
  assert.deepStrictEqual(p.last('showPassageDialog'), ['showPassageDialog', 'A text', '']);
  p.ctx.questionView(0, 1);
  p.ctx.markAsCorrectQuestionView();
  assert.deepStrictEqual(p.last('setAnsStatusText').slice(1, 2), ['Correct']);
});
